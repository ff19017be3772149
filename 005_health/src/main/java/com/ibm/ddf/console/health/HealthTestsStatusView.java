/*
 * Shows the result of a selected health test in a tab folder. It renders the result in an embedded
 * browser when one can be created, and otherwise in a read-only styled text area.
 * createPartControl picks the renderer, records the choice in isUsingBrowser, and builds the
 * result tab, the parent's controls and the status tab. updateTestResults then runs UpdateBrowser
 * or UpdateText on the display thread; each fetches the result from the controller and picks a
 * display by the result's type. Text-area fonts are cached by size and style and disposed with the
 * widget, and the problem tab is created only on first selection.
 */
package com.ibm.ddf.console.health;

import com.ibm.ddf.console.controller.ControllerManager;
import com.ibm.ddf.console.controller.IDDFController;
import com.ibm.ddf.console.health.common.UIUtils;
import com.ibm.ddf.console.health.nls.Messages;
import com.ibm.ddf.console.model.health.HealthTest;
import com.ibm.ddf.console.model.health.HealthTestResult;
import com.ibm.ddf.console.problemresolution.ProblemsStatusView;
import com.ibm.ddf.console.utils.Copyright;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.sql.Timestamp;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.browser.Browser;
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
 * HealthTestsStatusView displays its content in a tab folder:
 * - a "Test Result" sheet that shows the result of the selected test, either in an embedded
 *   browser (a URL, a text file or a title / description / details block) or, when no browser
 *   can be created, in a styled text area following the model:
 *       - TITLE
 *          - Description
 *          - Details
 * 
 * - a "Test Status" sheet holding the step table of the tests, and on demand a problem
 *   resolution status sheet.
 */
@Copyright( 
		  
		  "\n\n"
		+ "Licensed Materials - Property of Acme Widgets\n\n"
		+ "(C) Copyright Acme Widgets 2013 All Rights Reserved.\n"
		+ "\n"
		+ "US Government Users Restricted Rights - Use, duplication or\n"
		+ "disclosure restricted by GSA ADP Schedule Contract with\n"
		+ "Acme Widgets.\n"
		+ "\n\n"
	)
public class HealthTestsStatusView extends ProblemsStatusView {
	public static final String ID = "com.ibm.ddf.console.health.statusview"; //$NON-NLS-1$
	
	private HealthLogger logger = HealthLogger.getInstance();
	private TabFolder tabFolder;
	/**
	 * Stays null until selectProblemsTab first runs, so the problem resolution tab appears only on
	 * demand.
	 */
	private TabItem tabProblemItem = null;
	private TabItem tabStatusItem = null;
	/**
	 * Only one renderer is in use, chosen by isUsingBrowser; when the browser is created, textArea
	 * stays null, and when its creation throws, browser stays null.
	 */
	private Browser browser = null;
	private StyledText textArea = null;
	/**
	 * Set only on the fallback path by initFontData; getTextFont takes the font name from it.
	 */
	private FontData fontData;
	private boolean isUsingBrowser = true;
	/**
	 * Cache keyed as "size:style", so a 14-point SWT.NORMAL font is stored under "14:0" and
	 * created only once.
	 */
	private final Map<String, Font> textFonts = new HashMap<String, Font>();

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		tabFolder = new TabFolder(parent, SWT.NONE);
		
		// Throwable is caught because a missing native browser surfaces as an SWTError, which is
		// an Error and not an Exception.
		try {
			browser = new Browser(tabFolder, SWT.NONE);
		} catch (Throwable e) {
			// If the browser cannot be created, use a plain styled text area
			// so that the console still works without the browser
			isUsingBrowser = false;
			textArea = new StyledText(tabFolder, 
					  SWT.WRAP | SWT.V_SCROLL);
			textArea.setEditable(false);
			// Set the line spacing to 5 pixels.
			textArea.setLineSpacing(5);
			initFontData(textArea);
			// SWT fonts hold native resources that garbage collection does not free, so the cached
			// fonts are disposed here, and the map is cleared so it keeps no disposed fonts.
			textArea.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent e) {
					for (Font f : textFonts.values())
						f.dispose();
					textFonts.clear();
				}
			});
		}
		// Created before the parent's controls, so this tab sits at index 0, which both runnables
		// select to bring the result to the front.
		TabItem tabTestItem = new TabItem(tabFolder, SWT.NONE);
		tabTestItem.setText("Test Result"); //$NON-NLS-1$
		if (isUsingBrowser) {
			tabTestItem.setControl(browser);
		} 
		else {
			tabTestItem.setControl(textArea);
		}
		
		// The parent builds its controls inside the tab folder, and the step table is created next
		// so its control can be attached to the status tab.
		super.createPartControl(tabFolder);
		this.createStepTableViewer(tabFolder);
		
		if (tabStatusItem == null) {
			tabStatusItem = new TabItem(tabFolder, SWT.NONE);
			tabStatusItem.setText("Test Status"); //$NON-NLS-1$
			tabStatusItem.setControl(super.getStepTableViewer().getControl());
		}
		
		// Default to showing the test status.
		tabFolder.setSelection(tabStatusItem);
	}
	
	private void initFontData(Control widget) {
        // Asks for scalable fonts of that family; if none exist, the system font is used, and in
        // either case the first entry is taken.
        FontData[] fonts = widget.getDisplay().getFontList("Times New Roman", true); //$NON-NLS-1$
        if (fonts == null || fonts.length == 0) {
            fonts = widget.getDisplay().getSystemFont().getFontData();
        }
        fontData = fonts[0];
     }
	
	private Font getTextFont(int size, int style) {
		String key = size + ":" + style; //$NON-NLS-1$
		Font font = textFonts.get(key);
		if (font == null) {
			// Uses textArea's display, so this is only reached in text-area mode, where textArea
			// is non-null.
			font = new Font(textArea.getDisplay(), fontData.getName(), size, style);
			textFonts.put(key, font);
		}
		return font;
	}
	
	
	 
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.ui.part.WorkbenchPart#setFocus()
	 */
	@Override
	public void setFocus() {
		if (isUsingBrowser) {
			browser.setFocus();
		} else {
			textArea.setFocus();
		}
	}
	
	/**
	 * Update the test result sheet for the given test
	 * 
	 * @param selectedTest the test
	 * @param running whether the test is still being run
	 */
	public void updateTestResults(HealthTest selectedTest, boolean running)
	{
		try
		{
			// syncExec blocks the caller until the update has run on the UI thread; an
			// SWTException, such as from a disposed display, is logged instead of propagated.
			if (isUsingBrowser) {
				Display.getDefault().syncExec(new UpdateBrowser(selectedTest, running));
			} else {
				Display.getDefault().syncExec(new UpdateText(selectedTest, running));
			}
		}
		catch (SWTException e)
		{
			logger.throwing(e);
		}
	}
	
	class UpdateBrowser implements Runnable
	{
		private HealthTest selectedTest;
		private boolean running;
		
		public UpdateBrowser(HealthTest selectedTest, boolean running)
		{
			this.selectedTest = selectedTest;
			this.running = running;
		}
		
		public void run()
		{
			// A null test only blanks the browser and does not switch tabs.
			if(selectedTest == null)
			{
				//Reset the data
				browser.setText("");
				return;
			}
			tabFolder.setSelection(0);

			Timestamp completeTime = selectedTest.getCompleteTime();
			// The order of checks decides the message: running wins over aborted, aborted wins
			// over completed, and a test with no completion time otherwise counts as never
			// performed.
			if(running)
				browser.setText("<p>" + Messages.RESULTS_ARE_BEING_UPDATED + "</p>");
			else if(selectedTest.getStatus() == HealthTest.HEALTH_STATUS.ABORT)
				browser.setText("<p>" + Messages.TEST_WAS_ABORTED + "</p>");
			else if(completeTime != null)
			{
				//Now, get the test result
				try
				{
					IDDFController controller = ControllerManager.getController();
					HealthTestResult testResult = controller.getTestResult(selectedTest.getId());
					
					// A result type other than these three leaves the browser's current content
					// unchanged.
					if(testResult != null)
					{
						if(testResult.getType() == HealthTestResult.RESULT_TYPE.URL)
							browser.setUrl(testResult.getPath());
						else if(testResult.getType() == HealthTestResult.RESULT_TYPE.TEXT_FILE)
							displayFileContent(testResult.getPath());
						else if(testResult.getType() == HealthTestResult.RESULT_TYPE.TEXT)
							displayTextContent(testResult.getTitle(), 
									testResult.getDescription(), testResult.getDetails());
					}
					else
					{
						//There is no result
						browser.setText("<p>" + Messages.RESULTS_NOT_PROVIDED + "</p>");
					}
				}
				catch(Exception e)
				{
					// A controller or rendering failure is only logged, so the browser keeps
					// whatever it showed before.
					logger.throwing(e);
				}
			}
			else
				//This test has never been completed
				browser.setText("<p>" + Messages.TEST_WAS_NOT_PERFORMED + "</p>");
		}
		
		private void displayFileContent(String filePath)
		{
			BufferedReader br = null;
			try
			{
				// Reads with the platform default charset; each line is escaped and followed by
				// <br/>, so line breaks survive HTML rendering.
				br = new BufferedReader(new InputStreamReader(new FileInputStream(filePath)));
				String s;
				StringBuilder sb = new StringBuilder(2000);
				while ((s = br.readLine()) != null) 
				    sb.append(escapeHtml(s) + "<br/>");
				browser.setText(sb.toString());
			}
			catch(Exception e)
			{
				logger.throwing(e);
			}
			finally
			{
				if (br != null)
				{
					try { br.close(); } catch (Exception e) { logger.throwing(e); }
				}
			}
		}
		
		private void displayTextContent(String title, String description, String details)
		{
			StringBuilder sb = new StringBuilder(2000);
			// Each part is escaped before being placed in markup; a null part comes back as null
			// and is concatenated as the text "null".
			sb.append("<H1><font color=\"#800000\">" + escapeHtml(title) +"</font></H1>");
			sb.append("<p>" + escapeHtml(description) +"</p>");
			sb.append("<p>" + escapeHtml(details) +"</p>");
			browser.setText(sb.toString());
		}
		
		/**
		 * Null passes through unchanged. For example, Tom's "x" & <y> becomes Tom&#39;s
		 * &quot;x&quot; &amp; &lt;y&gt;.
		 */
		private String escapeHtml(String text)
		{
			if (text == null)
				return null;
			// The 16 extra characters of capacity leave room for a few entities, which lengthen
			// the output.
			StringBuilder out = new StringBuilder(text.length() + 16);
			for (int i = 0; i < text.length(); i++)
			{
				char c = text.charAt(i);
				switch (c)
				{
					case '&': out.append("&amp;"); break;
					case '<': out.append("&lt;"); break;
					case '>': out.append("&gt;"); break;
					case '"': out.append("&quot;"); break;
					case '\'': out.append("&#39;"); break;
					default: out.append(c);
				}
			}
			return out.toString();
		}
	}
	
	class UpdateText implements Runnable
	{
		private HealthTest selectedTest;
		private boolean running;
		
		public UpdateText(HealthTest selectedTest, boolean running)
		{
			this.selectedTest = selectedTest;
			this.running = running;
		}
		
		public void run()
		{
			// Unlike the browser path, the text is cleared before the null check, so a null test
			// also resets the display.
			textArea.setText("");
			if(selectedTest == null)
			{
				//Reset the data
				return;
			}
			tabFolder.setSelection(0);

			Timestamp completeTime = selectedTest.getCompleteTime();
			if(running)
				this.setStatus(Messages.RESULTS_ARE_BEING_UPDATED);
			else if(selectedTest.getStatus() == HealthTest.HEALTH_STATUS.ABORT)
				this.setStatus(Messages.TEST_WAS_ABORTED);
			else if(completeTime != null)
			{
				//Now, get the test result
				try
				{
					IDDFController controller = ControllerManager.getController();
					HealthTestResult testResult = controller.getTestResult(selectedTest.getId());
					
					if(testResult != null)
					{
						if(testResult.getType() == HealthTestResult.RESULT_TYPE.URL)
							this.setUrl(testResult.getPath());
						else if(testResult.getType() == HealthTestResult.RESULT_TYPE.TEXT_FILE)
							this.displayTextFile(testResult.getPath());
						else if(testResult.getType() == HealthTestResult.RESULT_TYPE.TEXT)
							this.setTextContent(testResult.getTitle(), 
									testResult.getDescription(), testResult.getDetails());
					}
					else
					{
						//There is no result
						this.setStatus(Messages.RESULTS_NOT_PROVIDED);
					}
				}
				catch(Exception e)
				{
					logger.throwing(e);
				}
			}
			else
				//This test has never been completed
				this.setStatus(Messages.TEST_WAS_NOT_PERFORMED);
		}
		
		/**
		 * Lines are rejoined with "\n", the whole text is set at once, and a 14-point normal font
		 * is then applied to the entire widget.
		 */
		private void displayTextFile (String path) {
			BufferedReader br = null;
			try {
				br = new BufferedReader(new InputStreamReader(new FileInputStream(path)));
				String s;
				StringBuilder sb = new StringBuilder(2000);
				while ((s = br.readLine()) != null) {
					sb.append(s + "\n"); 
				}
				textArea.setText(sb.toString());
				Font font = getTextFont(14, SWT.NORMAL);
				textArea.setFont(font);
			} catch (Exception e) {
				logger.throwing(e);
			} finally {
				if (br != null) {
					try { br.close(); } catch (Exception e) { logger.throwing(e); }
				}
			}
		}
		
		private void setUrl(String path)
		{
			// The text area cannot render pages, so the URL is shown as underlined blue text under
			// a bold notice.
			addFormattedString("\nUse external browser to view the report\n\n", SWT.BOLD, SWT.COLOR_BLACK, 16);
			addFormattedString("URL: ", SWT.NORMAL, SWT.COLOR_BLACK, 14);
			addFormattedString(path + "\n", SWT.UNDERLINE_LINK, SWT.COLOR_BLUE, 14);
		}
	
		private void setStatus(String message)
		{
			// Surrounding newlines set the message apart as a 16-point bold block.
			addFormattedString("\n" + message + "\n", SWT.BOLD, SWT.COLOR_BLACK, 16);
		}
		
		private void setTextContent(String title, String description, String details)
		{
			// Follows the title, description and details model: a bold 16-point title, then
			// 14-point normal paragraphs separated by blank lines.
			addFormattedString("\n" + title + "\n\n", SWT.BOLD, SWT.COLOR_BLACK, 16);
			addFormattedString(description + "\n\n", SWT.NORMAL, SWT.COLOR_BLACK, 14);
			addFormattedString(details + "\n", SWT.NORMAL, SWT.COLOR_BLACK, 14);
		}
		
		private void addFormattedString(final String text, final int swtFontStyle, final int swtFontColor, final int size) {

	        // Null parts are skipped, so a missing description or detail adds nothing.
	        if (text == null) {
	            return;
	        }

	        StyleRange style = new StyleRange();

	        // The start is read before appending, so the range covers only the new text; with 10
	        // existing characters, appending "URL: " styles offsets 10 to 14.
	        style.start = textArea.getText().length();

	        textArea.append(text);

	        style.length = text.length();
	        
	        // UNDERLINE_LINK arrives as a bit in the style argument and is turned into the range's
	        // underline flag.
	        if ((swtFontStyle & SWT.UNDERLINE_LINK) != 0) {
	        	style.underline = true;
	        }
	        
	        style.font = getTextFont(size, swtFontStyle);
	        // System colors belong to the display and must not be disposed, so they are not
	        // cached.
	        style.foreground = textArea.getDisplay().getSystemColor(swtFontColor);
	        textArea.setStyleRange(style);
	    }
	}
	
	/**
	 * Select the problems view
	 */
	public void selectProblemsTab() {
		// Built once and reused; later calls only reselect the existing tab.
		if (this.tabProblemItem == null) {
			this.tabProblemItem = new TabItem(tabFolder,SWT.NONE);
			this.tabProblemItem.setText(Messages.PROBLEM_RESOLUTION_STATUS);
			this.tabProblemItem .setControl(super.getViewer().getControl());
			UIUtils.sizeNewTab(this.tabProblemItem);
		}
		this.tabFolder.setSelection(this.tabProblemItem);
	}
}
