/*
 * Builds one input widget for each property of a ResolutionStep in a three-column grid, and on OK
 * validates the widgets and writes their values back into the properties. Widgets are stored in
 * the same order as the properties, and saveInput pairs them by index. close decides whether the
 * dialog may shut. OK shuts it only when every widget validates and the input has been saved.
 * Cancel shuts it only after the user confirms the pause question, and any other return code keeps
 * it open.
 */
package com.ibm.ddf.console.problemresolution.forms;

import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.model.problemresolution.ResolutionStepProperty;
import com.ibm.ddf.console.problemresolution.nls.Messages;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.widgets.DateWidget;
import com.ibm.ddf.console.widgets.IPWidget;
import com.ibm.ddf.console.widgets.LabelWidget;
import com.ibm.ddf.console.widgets.MultiSelectWidget;
import com.ibm.ddf.console.widgets.NumberWidget;
import com.ibm.ddf.console.widgets.PasswordWidget;
import com.ibm.ddf.console.widgets.SingleSelectWidget;
import com.ibm.ddf.console.widgets.TextWidget;
import com.ibm.ddf.console.widgets.TimeWidget;
import com.ibm.ddf.console.widgets.common.BaseWidget;
import com.ibm.ddf.console.widgets.common.ValidateWidgetResult;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog window for grabbing user input for resolution step.
 */
@Copyright("\n\nLicensed Materials - Property of ExampleVendor\n\n(C) Copyright ExampleVendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExampleVendor.\n\n\n")
public class UserInputDialog extends Dialog {
	private ResolutionStep resolutionStep;
	/**
	 * Parallel to getStepProperties(): entry i is the widget for property i, filled in
	 * createDialogArea.
	 */
	private List<BaseWidget> widgetList;


	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 */
	public UserInputDialog(Shell parentShell, ResolutionStep resolutionStep) {
		super(parentShell);
		this.resolutionStep = resolutionStep;
		this.widgetList = new ArrayList<BaseWidget>();
	}

	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// At least 300 pixels wide; SWT.DEFAULT leaves the minimum height unconstrained.
		newShell.setMinimumSize(300, SWT.DEFAULT);
	}
	

	/**
	 * Dialog area with a dynamic number of widgets that reflects user input
	 * information for a resolution step.
	 */
	@Override
    protected Control createDialogArea(Composite parent) {
		// Generate title from step name.
		parent.getShell().setText(resolutionStep.getTitle());
		
		// Set layout of parent.
		GridLayout layout = new GridLayout();
		layout.numColumns = 3;
		parent.setLayout(layout);
		
		// Generate widgets list according from resolution step.
		BaseWidget widget = null;
		// One widget is added per property, whatever its type, which keeps widgetList aligned by
		// index with the property list.
		for(ResolutionStepProperty stepProperty : resolutionStep.getStepProperties()) {
			switch(stepProperty.getType()) {
			case TEXT:
				widget = new TextWidget(parent, stepProperty.getLabel(), stepProperty.isMandatory(),stepProperty.getDefaultValue());
				break;
			case IP:
				widget = new IPWidget(parent, stepProperty.getLabel(), stepProperty.isMandatory(),stepProperty.getDefaultValue());
				break;
			case NUMBER:
				widget = new NumberWidget(parent, stepProperty.getLabel(), stepProperty.isMandatory(),stepProperty.getDefaultValue());
				break;
			case PASSWORD:
				widget = new PasswordWidget(parent, stepProperty.getLabel(), stepProperty.isMandatory(),stepProperty.getDefaultValue());
				break;
			case MULTIPLE_SELECTION:
				// The selection widgets also receive the property's static values as their
				// choices.
				widget = new MultiSelectWidget(parent, stepProperty.getLabel(), stepProperty.isMandatory(), stepProperty.getStaticValues(), stepProperty.getDefaultValue());
				break;
			case SINGLE_SELECTION:
				widget = new SingleSelectWidget(parent, stepProperty.getLabel(), stepProperty.isMandatory(), stepProperty.getStaticValues(), stepProperty.getDefaultValue());
				break;
			case DATE:
				widget = new DateWidget(parent, stepProperty.getLabel(), stepProperty.isMandatory(),stepProperty.getDefaultValue());
				break;
			case TIME:
				widget = new TimeWidget(parent, stepProperty.getLabel(), stepProperty.isMandatory(),stepProperty.getDefaultValue());
				break;
			case LABEL:
				widget = new LabelWidget(parent, stepProperty.getLabel(), stepProperty.isMandatory(),stepProperty.getDefaultValue());
				break;
			}

			this.widgetList.add(widget);
		}
		
		// Returns the given composite itself, so the widgets sit directly in it under the
		// three-column layout set above.
		return parent;
	}


	/**
	 * Two buttons, for validation and cancel.
	 */
	@Override
    protected void createButtonsForButtonBar(Composite parent) {
		GridData gridData = new GridData();
		gridData.verticalAlignment = GridData.FILL;
		// Spanning all three columns puts the button bar on its own row, aligned to the right end.
		gridData.horizontalSpan = 3;
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.END;
		parent.setLayoutData(gridData);
		createButton(parent, OK, Messages.OK, true);
		createButton(parent, CANCEL, Messages.CANCEL, false);
	}


	/**
	 * Check that the input is OK.
	 */
	private boolean isValidInput() {
		// Stops at the first widget that fails, shows its error and focuses it, so later widgets
		// are not checked in that pass.
		for(BaseWidget widget: this.widgetList) {
			ValidateWidgetResult validateResult = widget.validate();			
			if(validateResult.isValid() == false) {
				MessageDialog.openError(getShell(), Messages.ERROR, validateResult.getErrorMessage());
				widget.setFocus();
				return false;
			}
		}
		return true;
	}
	
	@Override
	protected boolean isResizable() {
	    return true;
	}


	/**
	 * Save the widgets' input.
	 */
	private void saveInput() {
		// Relies on widgetList having the same size and order as the property list.
		// MULTIPLE_SELECTION stores a list through getValues; every other type stores one string.
		int numOfProperties = this.resolutionStep.getStepProperties().size();
		for(int i=0; i<numOfProperties ; i++) {
			ResolutionStepProperty stepProperty = this.resolutionStep.getStepProperties().get(i);
			BaseWidget widget= this.widgetList.get(i);

			if(stepProperty.getType().equals(ResolutionStepProperty.TYPE.MULTIPLE_SELECTION))
				stepProperty.setValueList(widget.getValues());
			else {
				String strValue= widget.getValue();
				stepProperty.setSimpleValue(strValue);
			}
		}
	}
	
	
	/**
	 * Check on OK/Cancel button.
	 */
	@Override
    public boolean close() {
		// JFace sets the return code from the pressed button before calling close, so this tells
		// OK from Cancel.
		int  code = getReturnCode();
		
		switch (code) {
		case OK:
			if (isValidInput()) {
				saveInput();
				return super.close();
			}
			// Returning false keeps the dialog open so the user can correct the invalid field.
			break;
		case CANCEL:
			// Declining the confirmation keeps the dialog open and the resolution continues.
			if (MessageDialog.openConfirm(getShell(), Messages.WARNING, Messages.PAUSE_PROBLEM_RESOLUTION_CONFIRM_Q)) {
				return super.close();
			}
			break;
		}
		
		return false;
	}
}
