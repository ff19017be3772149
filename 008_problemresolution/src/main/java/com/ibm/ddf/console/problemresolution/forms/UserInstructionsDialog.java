/*
 * Shows a step's instructions as a read-only, numbered list in a StyledText, with Done and Cancel
 * buttons. fillUserInstructions writes four introduction lines, then each instruction title with
 * its number at indent 30 and each sub-step at indent 60. addLine appends each line and styles it
 * with a 14-point font of the family picked by initFontData. Any exception while formatting is
 * caught and its message and stack trace are shown in the text area instead. close lets Done shut
 * the dialog at once, while Cancel needs a confirmation.
 */
package com.ibm.ddf.console.problemresolution.forms;

import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.model.problemresolution.ResolutionStepInstruction;
import com.ibm.ddf.console.model.problemresolution.ResolutionStepInstructionStep;
import com.ibm.ddf.console.problemresolution.nls.Messages;
import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * Dialog window showing user instructions for a resolution step.
 */
@Copyright("\n\nLicensed Materials - Property of ExampleVendor\n\n(C) Copyright ExampleVendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExampleVendor.\n\n\n")
public class UserInstructionsDialog extends Dialog {
	

	private ResolutionStep resolutionStep;
	/**
	 * Set by initFontData before any line is added; addLine uses only its font name.
	 */
	private FontData fontData;

	/**
	 * Constructor.
	 * 
	 * @param parentShell
	 * @param resolutionStep
	 */
	public UserInstructionsDialog(Shell parentShell, ResolutionStep resolutionStep) {
		super(parentShell);
		this.resolutionStep = resolutionStep;
	}


	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		// Fixed starting size of 540 by 540; isResizable lets the user change it afterwards.
		newShell.setSize(540, 540);
	}


	/**
	 * Instructions
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		parent.getShell().setText(this.resolutionStep.getTitle());

		GridData gridData = new GridData();
		gridData.grabExcessHorizontalSpace = true;
		gridData.grabExcessVerticalSpace = true;
		gridData.horizontalAlignment = GridData.FILL;
		gridData.verticalAlignment = GridData.FILL;
		
		StyledText textArea = new StyledText (parent, SWT.V_SCROLL | SWT.WRAP);
		textArea.setEditable(false);
		textArea.setLineSpacing(5);
		
		// Must run before fillUserInstructions, because addLine reads fontData.
		initFontData(textArea);
	
		textArea.setLayoutData(gridData);

		try { 
			fillUserInstructions(textArea);
		} catch (Exception exc) {
			// The partial text is replaced by the error message followed by one line per stack
			// frame.
			textArea.setText("An error occurred while formatting user instructions: ");
			textArea.append(exc.getMessage()+"\n\n");
			if(exc.getStackTrace() != null) {
				for(StackTraceElement el: exc.getStackTrace()) {
					textArea.append(el.toString()+"\n");					
				}
			}
		}

        return parent;		
	}
	
	private void initFontData(Control widget)
	{
		// Looks for scalable fonts of that family and falls back to the system font when none are
		// found; only the first entry is kept.
		FontData[] fonts = widget.getDisplay().getFontList("Times New Roman", true);
		if(fonts == null || fonts.length == 0)
			fonts = widget.getDisplay().getSystemFont().getFontData();
		
		this.fontData = fonts[0];
	}
	
	
	private void fillUserInstructions(StyledText control) throws Exception
	{
		// Instructions.
		if(this.resolutionStep.getStepInstructions() != null && this.resolutionStep.getStepInstructions().size() != 0) {

			// Row index passed to addLine for indenting. It advances only when a line is really
			// appended, so it stays equal to the line's index: the four introduction lines take
			// rows 0 to 3, so the first instruction title lands on row 4.
			int co=0;
			addLine(control, "", null, co++, 0, SWT.NORMAL);
			addLine(control, Messages.PLEASE_FOLLOW_INSTRUCTIONS, null, co++, 0, SWT.NORMAL);
			addLine(control, Messages.CLICK_DONE_WHEN_COMPLETED, null, co++, 0, SWT.ITALIC);
			addLine(control, "", null, co++, 0, SWT.NORMAL);

			int mainBullet = 0;
			for(ResolutionStepInstruction instruction: this.resolutionStep.getStepInstructions()) {
				String header = instruction.getTitle();
				int indent = 30;
				// The number advances even for a null title, which is not written: titles "A",
				// null, "C" appear as "1. A" and "3. C".
				addLine(control, header, ++mainBullet, header != null ? co++ : co, indent, SWT.NORMAL);
				
				// Steps.
				if(instruction.getSteps() != null && instruction.getSteps().size() > 0) {
					int subBullet = 0;
					for(ResolutionStepInstructionStep step: instruction.getSteps()) {
						indent = 60;
						header = step.getTitle();
						// Sub-step numbering restarts at 1 for each instruction.
						addLine(control, header, ++subBullet, header != null ? co++ : co, indent, SWT.NORMAL);
					}					
				}        			
			}
		} else { // No instructions.
			// The text area starts empty here, so these two lines are rows 0 and 1.
			addLine(control, "", null, 0, 0, SWT.NORMAL);
			addLine(control, Messages.INSTRUCTIONS_NOT_PROVIDED, null, 1, 0, SWT.NORMAL);
		}		
	}
	
	
	private void addLine(StyledText control, final String text, Integer bulletNum, int row, int indent, int swtFontStyle) {
		
		if (text == null)
			return;
		
		StyleRange style = new StyleRange();
		// The style range starts at the current end of the text, which is where the new line is
		// appended.
		int start = control.getText().length(); 
		style.start = start; 
		
		String line;
		if (bulletNum == null)
			line = text + '\n';
		else
			line = bulletNum + ". " + text + '\n';
		
		control.append(line);
		
		// Indents just this one row; its wrapped continuation lines are indented 20 pixels
		// further.
		control.setLineIndent(row, 1, indent);
		control.setLineWrapIndent(row, 1, indent + 20);
						
		int length = line.length();
		// The length includes the trailing newline, so the style covers the whole appended line.
		style.length = length;
		
		// A new Font is made for each line; SWT fonts are system resources the garbage collector
		// does not free, so each one is disposed when the text control is disposed.
		final Font font = new Font(control.getDisplay(), this.fontData.getName(), 14,  swtFontStyle);		
		style.font = font;
		control.addDisposeListener(new DisposeListener() {
			public void widgetDisposed(DisposeEvent e) {
				font.dispose();
			}
		});
		
		control.setStyleRange(style);
	}


	/**
	 * Two buttons, for done and cancel.
	 */
	@Override
    protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, OK, Messages.DONE, true);
		createButton(parent, CANCEL, Messages.CANCEL, false);
	}
	
	@Override
	protected boolean isResizable() {
	    return true;
	}

	
	/**
	 * Check on OK/Cancel button.
	 */
	@Override
    public boolean close() {
		final int code = getReturnCode();
		
		// Any return code other than OK or CANCEL keeps the dialog open.
		switch (code) {
		case OK:
			return super.close();
		case CANCEL:
			if (MessageDialog.openConfirm(getShell(), Messages.WARNING, Messages.PAUSE_PROBLEM_RESOLUTION_CONFIRM_Q)) {
				return super.close();
			} else
				return false;
		default:
			return false;
		}
	}
}
