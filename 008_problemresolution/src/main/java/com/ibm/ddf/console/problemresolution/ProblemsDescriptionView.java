/*
 * Shows the details of the selected problem in a read-only, wrapping StyledText. createPartControl
 * builds the widget and three fonts that are disposed along with it. updateView may be called from
 * any thread: it runs on the display thread, clears the text and rebuilds it from the
 * SelectedProblem held by the ProblemsFactory. Each section is appended with a StyleRange that
 * starts at the text length before the append, so sections must be added one after another at the
 * end.
 */
package com.ibm.ddf.console.problemresolution;

import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.problemresolution.common.SelectedProblem;
import com.ibm.ddf.console.problemresolution.nls.Messages;
import com.ibm.ddf.console.utils.Copyright;

import java.sql.Timestamp;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;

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
import org.eclipse.ui.part.ViewPart;

/**
 *
 * <b>Class name</b> <code>ProblemsDescriptionView</code><br><br>
 *
 * View of the details of the <i>selected problem</i> in the <i>Composite Problem Determination and Resolution</i> 
 * perspective.
 * <p>
 * ({@value #ID})
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Sample Corp\n\n(C) Copyright Sample Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Corp.\n\n\n")
public class ProblemsDescriptionView extends ViewPart {
	public static final String ID = "com.ibm.ddf.console.problemresolution.problemsdescriptionview";
	private ProblemsFactory problemsFactory;
	private ProblemResolutionLogger _logger = ProblemResolutionLogger.getInstance();
	private StyledText text;
	private FontData fontData;
	private Font detailsTitleFont;
	private Font boldFont;
	private Font normalFont;
	
	/**
	 * The factory comes from an overridable method that is called in the constructor, so an
	 * override runs before any subclass fields are set.
	 */
	public ProblemsDescriptionView() {
		problemsFactory = createProblemsFactory();
	}
	
	protected ProblemsFactory createProblemsFactory() {
		return ProblemsFactory.getInstance(); 
	}
	
	public StyledText getTextArea() {
		return text;
	}
	public void createPartControl(Composite parent) {
		text = new StyledText(parent, SWT.WRAP | SWT.V_SCROLL);
		text.setEditable(false);
		text.setLineSpacing(5);
		// init font data
		initFontData(text);
	}
	
	private void initFontData(Control widget) {
		// Times New Roman is preferred, falling back to the system font when none is installed.
		// Only the font name is kept, to build the title, bold and normal fonts shared by all sections.
		FontData[] fonts = widget.getDisplay().getFontList("Times New Roman", true);
     	if( fonts == null || fonts.length == 0){
    	 	fonts = widget.getDisplay().getSystemFont().getFontData();
     	} 
     	fontData = fonts[0];
		// The fonts are created once per widget: 16-point bold for the details title, 14-point
		// bold for headers and 14-point normal for the details.
		detailsTitleFont = new Font(widget.getDisplay(), fontData.getName(), 16, SWT.BOLD);
		boldFont = new Font(widget.getDisplay(), fontData.getName(), 14, SWT.BOLD);
		normalFont = new Font(widget.getDisplay(), fontData.getName(), 14, SWT.NORMAL);
		// Fonts are operating-system resources that garbage collection does not free, so they are
		// released when the text widget is disposed.
		widget.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				detailsTitleFont.dispose();
				boldFont.dispose();
				normalFont.dispose();
			}
		});
	}
	
	public void setFocus() {
		// Needs createPartControl to have run first, because text is null until then.
		text.setFocus();
	}
	
	/**
	 * <code>updateView()</code><br><br>
	 * Update View to show information about the selected problem
	 */
	public void updateView() {
		try {
			// syncExec runs the block on the UI thread and waits for it to finish, so the view is
			// already updated when updateView returns.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					// Clearing first means a problem with no ID leaves the view empty.
					text.setText("");
					SelectedProblem selectedProblem = problemsFactory.getSelectedProblem();
					if (selectedProblem.getProblemID() == null || selectedProblem.getProblemID().length() == 0) {
						return;
					}

					Timestamp completeTime = selectedProblem.getCompleteTime();
					String dateTimeStr = Messages.TEST_WAS_NOT_RUN_NO_INFO;
					if (completeTime != null) {
						// The pattern gives the weekday, day, month name, year and 24-hour time.
						SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss");
						dateTimeStr = dateFormat.format(completeTime);
					}

					// The status overrides the time text. In progress shows only the running
					// message. Abort and pause wrap the formatted time, or the not-run text when
					// there is no time, in their own messages. Other statuses keep the text
					// unchanged.
					switch (selectedProblem.getProblemStatus()) {
					case IN_PROGRESS : dateTimeStr = Messages.RUNNING;break;
					case ABORT : dateTimeStr= MessageFormat.format(Messages.PROBLEM_WAS_ABORTED_AT_TIME, dateTimeStr);break;
					case PAUSE : dateTimeStr = MessageFormat.format(Messages.PROBLEM_WAS_PAUSED_AT_TIME, dateTimeStr);break;
					default : break;
					}

					String detailsTitle = selectedProblem.getDetailsTitle();
					String title = selectedProblem.getTitle();

					// details title and title
					if ((detailsTitle != null) && (detailsTitle.length() > 0)) {
						addDetailsTitle(detailsTitle);

						if (title != null && title.length() > 0) {
							addProblemTitle(MessageFormat.format(Messages.PROBLEM_WITH_TITLE, title));
							addCompletionTime(MessageFormat.format(Messages.COMPLETION_TIME_WITH_VALUE, dateTimeStr));
						}

					} else if ((title != null) && (title.length() > 0)) {
						addProblemTitle(MessageFormat.format(Messages.PROBLEM_WITH_TITLE, title));
						addCompletionTime(MessageFormat.format(Messages.COMPLETION_TIME_WITH_VALUE, dateTimeStr));
					} else {
						// No title of either kind exists, so the text is still empty and the
						// details start at offset 0.
						text.setText(""); //$NON-NLS-1$
					}

					String details = selectedProblem.getDetails();

					// Once an ID exists, the view always ends with a details section: trimmed
					// details, or the not-provided message when they are missing or empty.
					if ((details != null) && (details.length() > 0)) {
						addDetails(details.trim());
					} else {
						addDetails(Messages.DETAILS_NOT_PROVIDED);
					}
				}

				private void addDetailsTitle(String title) {
					if (title == null) {
						return;
					}

					StyleRange style = new StyleRange();

					// The offset is read before appending, so the range covers only the new title
					// and not its newline. For example, with 20 characters already shown and a
					// 7-character title, the style starts at 20 with length 7.
					style.start = text.getText().length();
					style.length = title.length();
					style.font = detailsTitleFont;

					text.append(title + "\n"); //$NON-NLS-1$
					text.setStyleRange(style);
				}

				private void addProblemTitle(String title) {
					if (title == null) {
						return;
					}

					StyleRange style = new StyleRange();

					style.start = text.getText()
							.length();
					style.length = title.length();
					style.font = boldFont;

					text.append(title + "\n"); //$NON-NLS-1$
					text.setStyleRange(style);
				}

				private void addCompletionTime(String time) {
					if (time == null) {
						return;
					}

					StyleRange style = new StyleRange();

					style.start = text.getText()
							.length();
					style.length = time.length();
					style.font = boldFont;

					text.append(time + "\n"); //$NON-NLS-1$
					text.setStyleRange(style);
				}

				private void addDetails(String details) {
					if (details == null) {
						return;
					}

					StyleRange style = new StyleRange();

					style.start = text.getText()
							.length();
					style.length = details.length();
					style.fontStyle = SWT.NORMAL;
					style.font = normalFont;

					// Two newlines leave a blank line after the details.
					text.append(details + "\n\n"); //$NON-NLS-1$
					text.setStyleRange(style);

				}
			});
		} catch (SWTException e) {
			// syncExec throws SWTException when, for example, the display has been disposed; the
			// exception is logged here rather than passed to the caller.
			_logger.throwing(e);
		}
	}
}
