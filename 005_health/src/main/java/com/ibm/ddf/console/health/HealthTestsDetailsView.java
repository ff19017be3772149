/*
 * Shows a read-only, tabbed text panel that describes the selected health test. The first tab
 * holds a StyledText built here. A second problem-details tab is created on demand from the
 * inherited text area. updateView rebuilds the panel on the UI thread. It clears the text and
 * appends the name, the details, a completion line and sometimes a status line. Each appended
 * piece is styled by recording the text length before appending it. The bold and normal fonts are
 * created once in createPartControl and disposed together with the text widget.
 */
package com.ibm.ddf.console.health;

import com.ibm.ddf.console.controller.ControllerManager;
import com.ibm.ddf.console.controller.IDDFController;
import com.ibm.ddf.console.controller.exceptions.DDFControllerException;
import com.ibm.ddf.console.health.common.HealthProblemsFactory;
import com.ibm.ddf.console.health.common.UIUtils;
import com.ibm.ddf.console.health.nls.Messages;
import com.ibm.ddf.console.model.health.HealthTest;
import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.model.problemresolution.exceptions.DDFProblemResolutionException;
import com.ibm.ddf.console.problemresolution.ProblemsDescriptionView;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.utils.Copyright;

import java.sql.Timestamp;
import java.text.SimpleDateFormat;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * Class that acts like a view that provides some information about the selected health test. The information 
 * contains the name of the test, the time it was completed, the status of the test and the details.
 *
 */

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class HealthTestsDetailsView extends ProblemsDescriptionView {
	  
	public static final String ID = "com.ibm.ddf.console.health.detailsview";	//$NON-NLS-1$
	private HealthLogger _logger = HealthLogger.getInstance();
	private TabFolder tabFolder;
	private TabItem tabProblemItem = null;
	private StyledText text;
 	/**
 	 * Only the face name from this entry is used; its own size and style are ignored.
 	 */
 	private FontData fontData;
	private Font boldFont;
	private Font normalFont;
	
	/**
	 * Hands the health-specific problems factory to the inherited description view.
	 */
	protected ProblemsFactory createProblemsFactory(){
		return HealthProblemsFactory.getInstance();
	}

	@Override
	public void createPartControl(Composite parent) {
		tabFolder = new TabFolder(parent, SWT.NONE);
		// The text must be a child of the tab folder so that it can serve as a TabItem control.
		text = new StyledText(tabFolder, SWT.V_SCROLL | SWT.WRAP);
		text.setEditable(false);
		text.setLineSpacing(5);
		initFontData(text);
		TabItem tabTestItem = new TabItem(tabFolder, SWT.NONE);
		tabTestItem.setText(Messages.TEST_DETAILS);
		tabTestItem.setControl(text);
		// Passing tabFolder makes the inherited text area a child of the folder, which
		// selectProblemsTab needs later to attach it to a tab.
		super.createPartControl(tabFolder);
	}
	/**
	 * Prefers a scalable Times New Roman and falls back to the first system font. Only the face
	 * name is used, to build a bold and a normal font of size 14 shared by all ranges.
	 */
	private void initFontData(Control widget) {
		FontData[] fonts = widget.getDisplay().getFontList("Times New Roman", true); //$NON-NLS-1$
		if(fonts == null || fonts.length == 0)
			fonts = widget.getDisplay().getSystemFont().getFontData();
		fontData = fonts[0];	
		boldFont = new Font(widget.getDisplay(), fontData.getName(), 14, SWT.BOLD);
		normalFont = new Font(widget.getDisplay(), fontData.getName(), 14, SWT.NORMAL);
		// Fonts are operating-system resources that garbage collection does not free, so their
		// disposal is tied to the text widget's lifetime.
		widget.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				boldFont.dispose();
				normalFont.dispose();
			}
		});
	}	

	//Updates the text panel with the selected test details.
	public void updateView(final HealthTest selectedTest, final boolean running){
 		try { 					
			// syncExec runs the update on the UI thread and blocks the caller until it is done, so
			// background threads can call updateView; an SWTException, for example from a disposed
			// display, is caught below.
			Display.getDefault().syncExec(new Runnable()  {

				@Override
				public void run() {
					// Each call rebuilds the panel from scratch, so a null test leaves it empty.
					text.setText(""); //$NON-NLS-1$
					if (selectedTest == null){
						//Reset the text panel
						return;
					}
					// Switches back to the test tab even if the problems tab was showing.
					tabFolder.setSelection(0);
					addTestName(selectedTest.getName());
					
					String details = selectedTest.getDetails();
					// Null details and empty details both append an empty value after the Details
					// header.
					if (details != null && details.length() > 0){
						addTestDetails(details);						
					} else {
						addTestDetails(""); //$NON-NLS-1$
					}
					// Checks in order: running wins over any status, then ABORT, then the
					// completion time; for example, a running test with status PASS shows only the
					// running text and no status line.
					if (running == true){
						addCompletionTime(Messages.RUNNING);					
					} else if (selectedTest.getStatus() == HealthTest.HEALTH_STATUS.ABORT){
						addCompletionTime(Messages.TEST_WAS_ABORTED);
					} else {
						Timestamp completeTime = selectedTest.getCompleteTime();
						if (completeTime != null){
	     		 			// The pattern gives a short weekday, the day, a short month name, a
	     		 			// four-digit year and a 24-hour time, in the default locale.
	     		 			SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss"); //$NON-NLS-1$
	     		 			addCompletionTime(dateFormat.format(completeTime)); 		
	     		 			// Only PASS and ALERT add a status line; any other status with a
	     		 			// completion time shows just the time.
	     		 			if (selectedTest.getStatus() == HealthTest.HEALTH_STATUS.PASS){
	     		 				addTestStatus(Messages.TEST_COMPLETED_WITHOUT_PROBLEMS, false);
	     		 			} else if (selectedTest.getStatus() == HealthTest.HEALTH_STATUS.ALERT){
	     		 				IDDFController c;
	     		 				List<ProblemDescriptor> problemList = null;
	     						// Controller errors are logged and leave problemList null, so the
	     						// plain problems message is shown instead of the update failing.
	     						try {
	     							c = ControllerManager.getController();
	     							problemList = c.getProblemList(selectedTest.getId());
	     							
	     						} catch (DDFControllerException e) {
	     							_logger.error("Missing controller"); //$NON-NLS-1$
	     						} catch (DDFProblemResolutionException e) {
	     							_logger.error(e.getMessage());
	     						}
	     						if (problemList == null || problemList.isEmpty()){
	     										addTestStatus(Messages.TEST_COMPLETED_WITH_PROBLEMS, true);
	     									}else{
	     										// The right-click hint appears only when the
	     										// controller reports at least one problem for this
	     										// test.
	     										addTestStatus(Messages.TEST_COMPLETED_WITH_PROBLEMS + ". " + Messages.TEST_RIGHT_CLICK_TO_FIX, true); //$NON-NLS-1$
	     									}
	     					} 					
	     				 }else{
							// Reached when the test is not running, not aborted and has no
							// completion time.
							addCompletionTime(Messages.TEST_WAS_NOT_RUN_NO_INFO);
						}
					}
				}

				//Adds to the text panel a bold header that contains the string passed
				private void addHeader(String header) {
					if (header == null){
						return;
					}
					StyleRange style = new StyleRange();
					// The offset is taken before the append so the range covers exactly the new
					// text; for example, with 12 characters already present and a 6-character
					// header, characters 12 to 17 become bold.
					style.start = text.getText().length();
					style.length = header.length();
					style.font = boldFont;
					text.append(header);
					text.setStyleRange(style); 
				}

				private void addTestName(String name) {
					if (name == null){
						// With no name, only the header is written, followed by a line break and
						// no styled value.
						addHeader(Messages.TEST + ": " + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					} else {
						addHeader(Messages.TEST + ": ");  //$NON-NLS-1$
						StyleRange style = new StyleRange();
						style.start = text.getText().length();
						// The range length excludes the appended newline, so the line break stays
						// unstyled.
						style.length = name.length();
						style.font = normalFont;
						text.append(name + "\n");  //$NON-NLS-1$
						text.setStyleRange(style); 
					}
				}

				private void addTestDetails(String details) {
					if (details == null){
						addHeader(Messages.DETAILS + ": " + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					} else {
						addHeader(Messages.DETAILS + ": ");  //$NON-NLS-1$
						StyleRange style = new StyleRange();
						style.start = text.getText().length();
						style.length = details.length();
						style.font = normalFont;
						text.append(details + "\n");  //$NON-NLS-1$
						text.setStyleRange(style); 
					}
				}

				private void addCompletionTime(String time) {
					if (time == null){
						addHeader(Messages.COMPLETION_TIME + ": " + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					} else {
						addHeader(Messages.COMPLETION_TIME + ": ");  //$NON-NLS-1$
						StyleRange style = new StyleRange();
						style.start = text.getText().length();
						style.length = time.length();
						style.font = normalFont;
						text.append(time + "\n");  //$NON-NLS-1$
						text.setStyleRange(style); 
					}
				}
				// Writes no header; isRed adds a red foreground, which is used for the problem
				// outcomes.
				private void addTestStatus(String status, boolean isRed) {
					if (status == null){
						return;
					} else {
						StyleRange style = new StyleRange();
						style.start = text.getText().length();
						style.length = status.length();
						if(isRed){
							style.foreground = text.getDisplay().getSystemColor(SWT.COLOR_RED);
						}
						style.font = normalFont;
						text.append(status + "\n"); //$NON-NLS-1$
						text.setStyleRange(style); 
					
					}
					
				}
			});
		} catch (SWTException e){
			_logger.throwing(e);
		}
	
	}
	public void selectProblemsTab() {
		// The problems tab is created on the first call only and reused afterwards, so repeated
		// calls never add duplicate tabs.
		if(tabProblemItem == null){
			tabProblemItem = new TabItem(tabFolder, SWT.NONE);
			tabProblemItem.setText(Messages.PROBLEM_DETAILS);
			tabProblemItem.setControl(super.getTextArea());
			UIUtils.sizeNewTab(tabProblemItem);
		}
		tabFolder.setSelection(tabProblemItem);
	}	
}
