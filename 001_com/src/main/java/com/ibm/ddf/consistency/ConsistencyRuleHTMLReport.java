/*
 * Generates the rule-based HTML consistency report and writes it to a file in the reports folder.
 * generateReport builds the whole page in one buffer in two passes over the cached rules, skipping
 * disabled and experimental rules each time. The first pass emits a script block with toggle
 * functions for each rule; the second emits the visible summary table, whose element ids and
 * onclick handlers call those functions. createTwistie, mkTwistieDetailMethod and
 * mkTwistieDetailResource produce JavaScript that builds HTML strings. escapeScriptHtml makes the
 * embedded text fit both a double-quoted script literal and innerHTML. After the file is written,
 * the report images are unpacked from a classpath zip next to it.
 */
package com.ibm.ddf.consistency;

import com.ibm.ddf.consistency.reports.ConsistencyReport;
import com.ibm.ddf.consistency.reports.MessageSeverity;
import com.ibm.ddf.consistency.reports.ReportException;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.reports.ReportUtilities;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipInputStream;

/**
 * Inherits mri (message lookup), mNewLine and mDateFormat from ConsistencyReport; every piece of
 * markup here is appended through those members.
 */
public class ConsistencyRuleHTMLReport extends ConsistencyReport {
	/**
	 * Shared general logger; only copyImages logs through it, so image-copy failures show up here
	 * rather than as a ReportException.
	 */
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	/**
	 * Classpath location of the zip that holds every image the page refers to as images/... .
	 */
	private static final String imagesZipFileResource = "/reportImages.zip";
	/**
	 * Subfolder of the reports folder where the images are unpacked; it must match the relative
	 * "images/" URLs used in the markup.
	 */
	private static final String imagesFolder = "images";
	
	@Override
	public String generateReport(String outputFilePrefix, String reportsFolder) throws ReportException {
		// The file name is built from the prefix plus the "_rules.html" suffix inside
		// reportsFolder, and the same path is returned to the caller at the end.
		String reportFilePath = ReportUtilities.constructReportFilename(outputFilePrefix, "_rules.html", reportsFolder);
		String msg = MessageFormat.format(mri.getString("DDF510"), reportFilePath);
		DDFLogUtils.printAndLog(Level.INFO, msg);
		
		// Initial capacity covers the HTML header and the entries of a typical rule.
		StringBuffer htmlReport = new StringBuffer(2770);
		
		htmlReport.append("<html>").append(mNewLine);
		htmlReport.append("<head>").append(mNewLine);

		htmlReport.append("<style type=\"text/css\">").append(mNewLine);
		htmlReport.append("h2 {color:white}").append(mNewLine);
		htmlReport.append("</style>").append(mNewLine);
		
		htmlReport.append("</head>").append(mNewLine);
		
		// The rule details are built by client-side JavaScript so they are only
		// rendered when the user expands a rule.
				
		// Start JavaScripts
		htmlReport.append("<script type=\"text/javascript\">").append(mNewLine);
		
		// First pass: for each enabled rule, define its expand/collapse function. With rule id 7
		// this emits showtable7 and showcheck7(), which target the elements check7tr and check7img
		// created in the second pass.
		for(RuleRecord rule : DDFCache.getRules()){
			//do not process disabled or experimental rules
			if (rule.isDisabled() || rule.isExperimental()) {
				continue;
			}
            
			//get error resources
			List < ResourceInstance > errResources = ReportFactory.getErrorResourcesForRule(rule);
			List < ResourceInstance > warnResources = ReportFactory.getWarningResourcesForRule(rule);
			
			// showtable<id> holds the expanded state of that rule's row, so one onclick handler
			// can both open and close it.
			htmlReport.append("var showtable").append(rule.getId()).append("= false;").append(mNewLine);
			htmlReport.append("function showcheck").append(rule.getId()).append("(){").append(mNewLine);
			htmlReport.append("if(!showtable").append(rule.getId()).append(") {").append(mNewLine);
			htmlReport.append("var checkhtml = \"\";").append(mNewLine);
            htmlReport.append("checkhtml = \"<table border='1' cellspacing='0' cellpadding='3' width='800'>\"").append(mNewLine);
            // Description text goes inside a double-quoted script string, so it is escaped for
            // both the script literal and HTML.
            htmlReport.append("checkhtml += \"<tr><td colspan='2'>").append(escapeScriptHtml(rule.getDescription())).append("</td></tr>\"").append(mNewLine);
			// Row for the number of resources scanned by this rule, looked up by its numeric id.
			htmlReport.append("checkhtml += \"<tr><td width='30%'>").append(mri.getString("DDF3")).append("</td><td>").append(ReportFactory.getTotalScannedResources(rule.getId().intValue())).append("</td></tr>\"").append(mNewLine);
			
			//template string for client-side JavaScript method
			String errtemplate = "check" + rule.getId() + "errdetail";
			
			// A clickable twistie row is emitted only when there are errors; its onclick calls
			// check<id>errdetail(), which is defined further down only under the same non-empty
			// condition.
			if(!errResources.isEmpty()){
				htmlReport.append(createTwistie(errtemplate + "imgID", "images/Twistie_Right.gif", errtemplate + "()", errtemplate + "rowid", mri.getString("DDF8"), errResources.size()));
			}else{
                // With no errors a plain count row is shown instead, and its count is always 0
                // here.
                htmlReport.append("checkhtml += \"<tr><td width='30%'>").append(mri.getString("DDF8")).append("</td><td>").append(errResources.size()).append("</td></tr>\"").append(mNewLine);
			}
			
			// Same naming scheme for warnings, e.g. check7warndetailimgID, check7warndetail(),
			// check7warndetailrowid and check7warndetailvar for rule 7.
			String warntemplate = "check" + rule.getId() + "warndetail";
			
			if(!warnResources.isEmpty()){
				htmlReport.append(createTwistie(warntemplate + "imgID", "images/Twistie_Right.gif", warntemplate + "()", warntemplate + "rowid", mri.getString("DDF9"), warnResources.size()));
			}else{
                htmlReport.append("checkhtml += \"<tr><td width='30%'>").append(mri.getString("DDF9")).append("</td><td>").append(warnResources.size()).append("</td></tr>\"").append(mNewLine);
			}
			
            htmlReport.append("checkhtml += \"</table>\"").append(mNewLine);
			// Expanding writes the built table into the cell check<id>tr and swaps the arrow image
			// to the down state.
			htmlReport.append("document.getElementById('check").append(rule.getId()).append("tr').innerHTML=checkhtml").append(mNewLine);
			htmlReport.append("document.getElementById('check").append(rule.getId()).append("img').src=\"images/Twistie_Down.gif\"").append(mNewLine);
			htmlReport.append("showtable").append(rule.getId()).append(" = true;").append(mNewLine);
			htmlReport.append('}').append(mNewLine);
			htmlReport.append("else {").append(mNewLine);
			// Collapsing empties the cell and restores the right-pointing arrow, so the table is
			// rebuilt on every expand.
			htmlReport.append("document.getElementById('check").append(rule.getId()).append("tr').innerHTML=\"\"").append(mNewLine);
			htmlReport.append("document.getElementById('check").append(rule.getId()).append("img').src=\"images/Twistie_Right.gif\"").append(mNewLine);
			htmlReport.append("showtable").append(rule.getId()).append(" = false;").append(mNewLine);
			htmlReport.append('}').append(mNewLine);
			htmlReport.append('}').append(mNewLine);
			htmlReport.append(' ').append(mNewLine);

			// Detail functions are emitted for exactly the lists that got a twistie row above, so
			// each onclick target exists.
			if (!errResources.isEmpty()) {
				htmlReport.append(mkTwistieDetailMethod(errtemplate + "imgID", errtemplate + "()", errtemplate + "rowid", rule, errtemplate + "var", errResources, MessageSeverity.Error));
			}

			if (!warnResources.isEmpty()) {
				htmlReport.append(mkTwistieDetailMethod(warntemplate + "imgID", warntemplate + "()", warntemplate + "rowid", rule, warntemplate + "var", warnResources, MessageSeverity.Warning));
			}
		}
		
		htmlReport.append("</script>").append(mNewLine);
		// End JavaScripts

		htmlReport.append("<body onload=");
		htmlReport.append('>').append(mNewLine);
		htmlReport.append("<div id='maindiv' style=\"background-image: url('images/ge1600_background_new.jpg')\">").append(mNewLine);
		htmlReport.append("<table width='100%' cellspacing='0' cellpadding='0'>").append(mNewLine);
		htmlReport.append("<tr>").append(mNewLine);
		htmlReport.append("<table width='100%' cellspacing='0' cellpadding='0' style=\"background-image: url('images/BannerBkgrd_2px.gif')\">").append(mNewLine);
		htmlReport.append("<tr>").append(mNewLine);
		htmlReport.append("<td valign='middle' style=\"font-family:sans-serif;color:white;font-size:19px\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;").append(mri.getString("DDF502")).append("</td>").append(mNewLine);
		htmlReport.append("<td>").append(mNewLine);
		htmlReport.append("<img src='images/iscbanner-mosaic.gif' align='right' alt=''>").append(mNewLine);
		htmlReport.append("</td>").append(mNewLine);
		htmlReport.append("</tr>").append(mNewLine);
		htmlReport.append("</table>").append(mNewLine);
		htmlReport.append("</tr>").append(mNewLine);
		htmlReport.append("<tr>").append(mNewLine);
		htmlReport.append("<table width='100%' cellspacing='0' cellpadding='50'>").append(mNewLine);
		htmlReport.append("<tr>").append(mNewLine);
		htmlReport.append("<td width='100%' align='center' colspan='2'>").append(mNewLine);
		htmlReport.append("<table width='70%' cellspacing='0' cellpadding='10' style=\"background-image: url('images/ResultsBkgrd_middle_new.gif')\">").append(mNewLine);
		htmlReport.append("<tr>").append(mNewLine);
		htmlReport.append("<td>").append(mri.getString("DDF500")).append("&nbsp;").append(mNewLine);
		htmlReport.append("</tr>").append(mNewLine);
		htmlReport.append("<tr>").append(mNewLine);
		htmlReport.append("<td>").append(mNewLine);
		htmlReport.append("<table width='800' cellspacing='0' cellpadding='3' border='1'>").append(mNewLine);
		htmlReport.append("<th align='left' bgcolor='#CCCCCC' colspan='2'>Scan Results</th>").append(mNewLine);
		htmlReport.append("<tr>").append(mNewLine);
		htmlReport.append("<td>").append(mri.getString("DDF504")).append("</td><td>").append(mri.getString("DDF505")).append("</td>").append(mNewLine);
		htmlReport.append("</tr>").append(mNewLine);
		htmlReport.append("<tr>").append(mNewLine);
		htmlReport.append("<td>").append(mri.getString("DDF506")).append("</td><td>").append(DDFCache.getDirectorVersion()).append("</td>").append(mNewLine);
		htmlReport.append("</tr>").append(mNewLine);
		htmlReport.append("<tr>").append(mNewLine);
		htmlReport.append("<td>").append(mri.getString("DDF507")).append("</td><td>").append(DDFCache.getDirectorIPAddress()).append("</td>").append(mNewLine);
		htmlReport.append("</tr>").append(mNewLine);
		htmlReport.append("<tr>").append(mNewLine);
		htmlReport.append("<td>").append(mri.getString("DDF508")).append("</td><td>").append(DDFCache.getDDFVersion()).append("</td>").append(mNewLine);
		htmlReport.append("</tr>").append(mNewLine);
		// A plugin version of "0.0" is shown as the DDF527 message instead of the raw number.
		String pluginVer = "0.0".equals(DDFCache.getDDFPluginVersion()) ? mri.getString("DDF527") : DDFCache.getDDFPluginVersion(); 
		htmlReport.append("<tr>").append(mNewLine);
		htmlReport.append("<td>").append(mri.getString("DDF526")).append("</td><td>").append(pluginVer).append("</td>").append(mNewLine);
		htmlReport.append("</tr>").append(mNewLine);
		htmlReport.append("<tr>").append(mNewLine);
		htmlReport.append("<td>").append(mri.getString("DDF512")).append("</td><td>").append(DDFCache.getReturnCode()).append("</td>").append(mNewLine);
		htmlReport.append("</tr>").append(mNewLine);
		htmlReport.append("</table><br>").append(mNewLine);
		htmlReport.append("</td>").append(mNewLine);
		htmlReport.append("</tr>").append(mNewLine);
		htmlReport.append("<tr>").append(mNewLine);
		htmlReport.append("<td>").append(mNewLine);
		// Second pass over the same rules with the same filter, so the ids written here match the
		// functions from the first pass.
		for (RuleRecord rule : DDFCache.getRules()) {
			if(rule.isDisabled() || rule.isExperimental()){				
				continue;
			}else{
				List<ResourceInstance> errResources = ReportFactory.getErrorResourcesForRule(rule);
				List<ResourceInstance> warnResources = ReportFactory.getWarningResourcesForRule(rule);
				htmlReport.append("<table width='800' cellspacing='0' cellpadding='0'>").append(mNewLine);
				// Status icon choice: any error shows the critical icon even if warnings exist;
				// warnings alone show the warning icon; otherwise OK.
				if(!errResources.isEmpty()){
					htmlReport.append("<th align='center' bgcolor='#CCCCCC' width='20'><img\tsrc='images/st22_critical_24.png' align='center' alt='").append("FAIL").append("' onclick='showcheck").append(rule.getId()).append("()'></img></th>").append(mNewLine);
				}else if(!warnResources.isEmpty()){
					htmlReport.append("<th align='center' bgcolor='#CCCCCC' width='20'><img\tsrc='images/st22_warning_24.gif' align='center'\talt='").append("WARN").append("' onclick='showcheck").append(rule.getId()).append("()'></img></th>").append(mNewLine);
				}else{
					htmlReport.append("<th align='center' bgcolor='#CCCCCC' width='20'><img\tsrc='images/st22_normal_24.png' align='center' alt='").append("OK").append("' onclick='showcheck").append(rule.getId()).append("()'></img></th>").append(mNewLine);
				}
				htmlReport.append("<th align='center' bgcolor='#CCCCCC' width='20'><img\tid='check").append(rule.getId()).append("img' onclick='showcheck").append(rule.getId()).append("()'\tsrc='images/Twistie_Right.gif'></th>").append(mNewLine);
				// Shows the display id to the reader, while element ids and function names use
				// getId().
				htmlReport.append("<th align='left' bgcolor='#CCCCCC' width='600'>").append("Rule ").append(rule.getDisplayId()).append(": ").append(rule.getDescription()).append("</th>").append(mNewLine);
				htmlReport.append("<td align='right' bgcolor='#CCCCCC' width='160'></td>").append(mNewLine);
				htmlReport.append("<tr>").append(mNewLine);
				// Static summary shown only in browsers with scripting disabled, giving the same
				// counts without the expandable details.
				htmlReport.append("<noscript>").append(mNewLine);
				htmlReport.append("<td colspan=4>").append(mNewLine);
				htmlReport.append("<table border='1' cellspacing='0' cellpadding='3' width='800'>").append(mNewLine);
				htmlReport.append("<tr><td colspan='4'>").append(rule.getDescription()).append("</td></tr>").append(mNewLine);
				htmlReport.append("<tr><td width='30%'>").append(mri.getString("DDF3")).append("</td><td>").append(ReportFactory.getTotalScannedResources(rule.getId().intValue())).append("</td></tr>").append(mNewLine);
				htmlReport.append("<tr><td width='30%'>").append(mri.getString("DDF8")).append("</td><td>").append(errResources.size()).append("</td></tr>").append(mNewLine);
				htmlReport.append("<tr><td width='30%'>").append(mri.getString("DDF9")).append("</td><td>").append(warnResources.size()).append("</td></tr>").append(mNewLine);
				htmlReport.append("</table>").append(mNewLine);
				htmlReport.append("</td>").append(mNewLine);
				htmlReport.append("</noscript>").append(mNewLine);
				// Empty cell that showcheck<id>() fills or clears; its id must stay in sync with
				// the first pass.
				htmlReport.append("<td id='check").append(rule.getId()).append("tr' colspan=4></td>").append(mNewLine);
				htmlReport.append("</tr>").append(mNewLine);
				htmlReport.append("</table><br>").append(mNewLine);
			}
		}
		htmlReport.append("</td>").append(mNewLine);
		htmlReport.append("</tr>").append(mNewLine);
		htmlReport.append("<tr><td><em>");
		// Footer stamp with the generation time, formatted by the inherited mDateFormat.
		htmlReport.append(mri.getString("DDF513")).append(' ').append(mDateFormat.format(new Date()));
		htmlReport.append("</em></td></tr>");
		htmlReport.append("</table>").append(mNewLine);
		htmlReport.append("</td>").append(mNewLine);
		htmlReport.append("</table>").append(mNewLine);
		htmlReport.append("</tr>").append(mNewLine);
		htmlReport.append("</table>").append(mNewLine);
		htmlReport.append("</div>").append(mNewLine);
		htmlReport.append("</body>").append(mNewLine);
		htmlReport.append("</html>").append(mNewLine);
		PrintWriter out = null;
		try {
			// PrintWriter reports write errors through checkError rather than exceptions;
			// checkError also flushes, so the check covers the whole buffer.
			out = new PrintWriter(new File(reportFilePath));
			out.print(htmlReport.toString());
			if (out.checkError()) {
				throw new ReportException("*** Unable to write report file ***");
			}
			// Images are copied only after the HTML was written without error; copyImages logs its
			// own failures and never throws, so a missing image folder does not fail the report.
			copyImages(reportsFolder);
		} catch (FileNotFoundException e) {
			throw new ReportException("*** Unable to find report file path ***", e);
		} finally {
			// Closing in finally releases the file on both the success path and the
			// ReportException paths.
			if (out != null) out.close();
		}
		return reportFilePath;
	}
	
	/**
	 * Unpacks the image zip into dest/images/. mkdir creates only that last level, so dest itself
	 * has to exist already; an existing folder is reused and unzip writes into it.
	 */
	private void copyImages(String dest){
		InputStream is = getClass().getResourceAsStream(imagesZipFileResource);
		ZipInputStream zis = new ZipInputStream(is);
		String imagesFullPath = dest + File.separator + imagesFolder + File.separator;
		File imagesDir = new File(imagesFullPath);
		
		try {
			boolean mkdirFailed = false;
			
			// mkdir runs only when the folder is missing; a failed mkdir takes the throw branch
			// below, which the catch turns into a log entry.
			if ((!imagesDir.exists()) && (!imagesDir.mkdir())) {
				mkdirFailed = true;
			}
			
			if (!mkdirFailed) {
				DDFUtilities.unzip(zis, imagesFullPath);
			} else {
				throw new IOException("could not create the folder " + imagesFullPath);
			}
		} catch(Exception e){
			MYLOGGER.log(Level.SEVERE,"failed to copy the report image files ", e);
		}
	}
	
	/**
	 * Returns script statements that append two rows to checkhtml: a labelled count row with a
	 * clickable arrow image, and an empty cell with id pTableRowId that the detail function later
	 * fills. Arguments are inserted as they are, so they must not contain quote characters.
	 */
	private String createTwistie(String pImgId, String pImagePath, String pOnClickMethod, String pTableRowId, String pMessage, int pNumber) {
		StringBuffer htmlReport = new StringBuffer(172);
		htmlReport.append("checkhtml += \"<tr><td width='30%'> <img id='").append(pImgId).append("' onclick='").append(pOnClickMethod).append("' src='").append(pImagePath).append("'> ").append(pMessage).append("</td><td>").append(pNumber).append("</td></tr>\"").append(mNewLine);
		htmlReport.append("checkhtml += \"<tr>\"").append(mNewLine);
		htmlReport.append("checkhtml += \"<td id='").append(pTableRowId).append("' colspan=4></td>\"").append(mNewLine);
		htmlReport.append("checkhtml += \"</tr>\"").append(mNewLine);
		
		return htmlReport.toString();
	}
	
	/**
	 * Returns a toggle function named by pOnClickMethod, e.g. check7errdetail(), whose state lives
	 * in the global pVarName. The HTML for every resource is generated now, in list order, and
	 * embedded in the function body; clicking only inserts or clears it.
	 */
	private String mkTwistieDetailMethod(String pImgId, String pOnClickMethod, String pTableRowId, RuleRecord pRule, String pVarName, List < ResourceInstance > resources, MessageSeverity pSeverity) {
		StringBuffer htmlReport = new StringBuffer(285);
		htmlReport.append("var ").append(pVarName).append("= false;").append(mNewLine);
		htmlReport.append("function ").append(pOnClickMethod).append('{').append(mNewLine);
		htmlReport.append("if(!").append(pVarName).append(") {").append(mNewLine);
		htmlReport.append("var checkhtml = \"\";").append(mNewLine);

		for (ResourceInstance resource : resources) {
			// Messages are fetched per resource and limited to the given severity, so the error
			// and warning functions list different text for the same rule.
			List<String> msgs = ReportFactory.getSeverityMessagesForResourceRule(pRule, resource, pSeverity);
			
			htmlReport.append(mkTwistieDetailResource(pRule.getId(), resource, msgs));	
		}
		
		// Writes into the cell created by createTwistie under the same id, then flips this
		// twistie's own arrow image.
		htmlReport.append("document.getElementById('").append(pTableRowId).append("').innerHTML=checkhtml").append(mNewLine);
		htmlReport.append("document.getElementById('").append(pImgId).append("').src=\"images/Twistie_Down.gif\"").append(mNewLine);
		htmlReport.append(pVarName).append(" = true;").append(mNewLine);
		htmlReport.append('}').append(mNewLine);
		htmlReport.append("else {").append(mNewLine);
		htmlReport.append("document.getElementById('").append(pTableRowId).append("').innerHTML=\"\"").append(mNewLine);
		htmlReport.append("document.getElementById('").append(pImgId).append("').src=\"images/Twistie_Right.gif\"").append(mNewLine);
		htmlReport.append(pVarName).append(" = false;").append(mNewLine);
		htmlReport.append('}').append(mNewLine);
		htmlReport.append('}').append(mNewLine);
		htmlReport.append(' ').append(mNewLine);
		
		return htmlReport.toString();
	}
	
	/**
	 * Returns script statements for one resource: a header row followed by one row per message,
	 * all inside their own table.
	 */
	private String mkTwistieDetailResource(Integer pRuleId, ResourceInstance pResource, List<String> pMessage) {
		StringBuffer htmlReport = new StringBuffer(239);
		htmlReport.append("checkhtml += \"<table border='1' cellspacing='0' cellpadding='3' width='800'>\"").append(mNewLine);
		
		String resourceType = pResource.getResourceType();
		String [] ip = null;
		// Only OperatingSystem and Server resources get an IP lookup; resourceType must be
		// non-null for equals to work.
		if (resourceType.equals("OperatingSystem") || resourceType.equals("Server")) {
			ip = (String [])DDFUtilities.getPropValue(pResource, "DDF_IPv4Address");
		}
		
		// The Error ID joins rule and resource ids with an underscore, e.g. rule 7 and resource 42
		// give 7_42. Only the first IPv4 address is shown, and nothing is shown when the array is
		// null or empty.
		htmlReport.append("checkhtml += \"<tr><td colspan='2'>Error ID: ").append(pRuleId).append('_').append(pResource.getResourceId()).append(" Name: ").append(escapeScriptHtml(pResource.getResourceName())).append(" Type: ").append(pResource.getResourceType()).append((ip != null && ip.length != 0) ? (" IP: " + ip[0]) : "").append("</td></tr>\"").append(mNewLine);
		
		// A null or empty message list leaves just the header row and the closing table.
		if (!(pMessage == null || pMessage.isEmpty()) ) {
			for (String msg : pMessage) {
				// split takes DDFConstants.NEW_LINE as a regular expression; text without it gives
				// one token and takes the single-cell branch.
				String tok[] = msg.split(DDFConstants.NEW_LINE);
				if (tok.length == 1) {
					htmlReport.append("checkhtml += \"<tr><td colspan='4' width='30%'>").append(escapeScriptHtml(tok[0])).append("</td></tr>\"").append(mNewLine);
				} else {
					// multi-line messages are joined into one cell with <br> separators
					htmlReport.append("checkhtml += \"<tr><td colspan='4' width='30%'>");
					// Tokens are escaped one at a time and joined by " <br> ", so "a", "b" become
					// "a <br> b" with no separator after the last one.
					for (int i=0;i<tok.length;i++){
						htmlReport.append(escapeScriptHtml(tok[i]));
						if (i != tok.length-1)
							htmlReport.append(" <br> ");
					}
					htmlReport.append("</td></tr>\"").append(mNewLine);
				}
			}
		}		
		htmlReport.append("checkhtml += \"</table>\"").append(mNewLine);
		return htmlReport.toString();
	}
	
	/**
	 * Escapes text that sits inside a double-quoted script string assigned to innerHTML. HTML
	 * specials become entities, so both quote kinds are harmless in the literal. Backslash and
	 * line breaks become script escapes. For example a"b\ becomes a&quot;b\\, which the script
	 * reads back as a&quot;b\ before the browser renders a"b\. Null is returned as null, and
	 * StringBuffer.append then writes the text "null".
	 */
	private static String escapeScriptHtml(String pText) {
		if (pText == null) {
			return null;
		}
		// Sized to the input length; entities make the output longer, and the buffer grows as
		// needed.
		StringBuffer sb = new StringBuffer(pText.length());
		for (char c : pText.toCharArray()) {
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			// A single backslash is doubled so the script literal decodes it back to one backslash
			// instead of treating it as an escape.
			case '\\': sb.append("\\\\"); break;
			// Raw line breaks would end the script string literal, so they are written as \n and
			// \r escapes.
			case '\n': sb.append("\\n"); break;
			case '\r': sb.append("\\r"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
