/*
 * Builds one HTML consistency report covering every enabled, non-experimental rule, writes it to a
 * file and copies the bundled images next to it. generateReport builds the whole page in a single
 * StringBuffer in two passes over the same rules. The first pass writes a script block: one toggle
 * function per rule, plus a detail function for each non-empty error or warning list, built with
 * mkTwistieDetailMethod and mkTwistieDetailResource. The second pass writes the page body, whose
 * image onclick handlers and element ids must match the names generated in the script. Subclasses
 * supply the title, the subheader and the header block.
 */
package com.ibm.ddf.consistency.reports;

import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.console.utils.Copyright;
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
 * HTML Consistency Report
 * Format: single large report.
 * 
 */

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public abstract class AbstractConsistencyHTMLReport extends ConsistencyReport
{
    /**
     * Used only by copyImages, to record image-copy failures without failing the report.
     */
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    /**
     * The leading slash makes getResourceAsStream resolve this from the classpath root rather than
     * from this class's package.
     */
    private static final String imagesZipFileResource = "/reportImages.zip";
    /**
     * Must match the relative "images/..." paths written into the page's src and background-image
     * values.
     */
    private static final String imagesFolder = "images";

    /**
     * Combined with the caller's prefix and reports folder to form the output file path.
     */
    private String suffix;

    /**
     * Appended unescaped into the banner cell, so any markup it contains is rendered.
     */
    protected abstract String getReportTitle();

    /**
     * Written into the first summary row, followed by a non-breaking space.
     */
    protected abstract String getSubHeaderTitle();

    /**
     * Called while a <td> is open. The returned buffer replaces the one being built, so an
     * implementation must append to and return the buffer it was given, or everything written
     * before is lost.
     */
    protected abstract StringBuffer getReportHeader(StringBuffer htmlReport);

    /**
     * Constructor
     * @param suffix - String suffix
     * @param rules - a list of Rules
     */
    public AbstractConsistencyHTMLReport(String suffix, List<RuleRecord> rules)
    {
        // The rules list kept by the superclass is what both passes of generateReport iterate.
        super(rules);
        this.suffix = suffix;
    }

    /**
     * Returns the written file path. It throws ReportException if the file cannot be opened or the
     * write fails, while a failure to copy the images is only logged.
     */
    @Override
    public String generateReport(String outputFilePrefix, String reportsFolder) throws ReportException
    {
        String reportFilePath = ReportUtilities.constructReportFilename(outputFilePrefix, suffix, reportsFolder);
        String msg = MessageFormat.format(mri.getString("DDF510"), reportFilePath);
        DDFLogUtils.printAndLog(Level.INFO, msg);

        // The capacity is only an initial size; the buffer grows as the per-rule script and rows
        // are appended.
        StringBuffer htmlReport = new StringBuffer(2770);
        
        //////
        // HTML Header
        //////////////
        htmlReport.append("<html>").append(mNewLine);
        htmlReport.append("<head>").append(mNewLine);
        htmlReport.append("<style type=\"text/css\">").append(mNewLine);
        htmlReport.append("h2 {color:white}").append(mNewLine);
        htmlReport.append("</style>").append(mNewLine);
        htmlReport.append("</head>").append(mNewLine);

        htmlReport.append("<script type=\"text/javascript\">").append(mNewLine);
        // First pass: emits the script functions. The second pass applies the same
        // disabled/experimental filter, so every showcheck call written in the body has a function
        // defined here.
        for (RuleRecord rule : rules)
        {
            if (!rule.isDisabled() && !rule.isExperimental())
            {
                List<ResourceInstance> errResources = ReportFactory.getErrorResourcesForRule(rule);
                List<ResourceInstance> warnResources = ReportFactory.getWarningResourcesForRule(rule);

                // Per-rule open/closed flag and toggle function. For example, rule id 7 yields
                // showtable7 and showcheck7(), which the status and twistie images for rule 7
                // call.
                htmlReport.append("var showtable").append(rule.getId()).append("= false;").append(mNewLine);
                htmlReport.append("function showcheck").append(rule.getId()).append("(){").append(mNewLine);
                htmlReport.append("if(!showtable").append(rule.getId()).append(") {").append(mNewLine);
                htmlReport.append("var checkhtml = \"\";").append(mNewLine);

                htmlReport.append("checkhtml = \"<table border='1' cellspacing='0' cellpadding='3' width='800'>\"");
                htmlReport.append(mNewLine);
                // The description ends up inside a double-quoted JavaScript string that is later
                // assigned to innerHTML, so it is escaped by prepareString.
                htmlReport.append("checkhtml += \"<tr><td colspan='2'>").append(prepareString(rule.getDescription())).append("</td></tr>\"");
                htmlReport.append(mNewLine);
                // Total scanned resources for the rule, looked up by the rule id's int value.
                htmlReport.append("checkhtml += \"<tr><td width='30%'>").append(mri.getString("DDF3")).append("</td><td>");
                htmlReport.append(ReportFactory.getTotalScannedResources(rule.getId().intValue())).append("</td></tr>\"");
                htmlReport.append(mNewLine);

                // Base name for the error detail. For rule 7 this gives check7errdetail, from
                // which the image id, the function name check7errdetail(), the placeholder row id
                // and the flag variable name are all derived.
                String errtemplate = "check" + rule.getId() + "errdetail";
                // A non-empty list gets a clickable twistie row with an empty placeholder cell for
                // the detail function to fill. An empty list gets a plain row showing the count 0
                // and no function.
                if (!errResources.isEmpty())
                    htmlReport.append(createTwistie(errtemplate + "imgID", "images/Twistie_Right.gif", errtemplate + "()", errtemplate
                            + "rowid", mri.getString("DDF8"), errResources.size()));
                else
                    htmlReport.append("checkhtml += \"<tr><td width='30%'>").append(mri.getString("DDF8")).append("</td><td>")
                            .append(errResources.size()).append("</td></tr>\"").append(mNewLine);

                // Same scheme as the error rows, using the warning list, the DDF9 label and
                // check<id>warndetail names.
                String warntemplate = "check" + rule.getId() + "warndetail";
                if (!warnResources.isEmpty())
                    htmlReport.append(createTwistie(warntemplate + "imgID", "images/Twistie_Right.gif", warntemplate + "()", warntemplate
                            + "rowid", mri.getString("DDF9"), warnResources.size()));
                else
                    htmlReport.append("checkhtml += \"<tr><td width='30%'>").append(mri.getString("DDF9")).append("</td><td>")
                            .append(warnResources.size()).append("</td></tr>\"").append(mNewLine);

                htmlReport.append("checkhtml += \"</table>\"").append(mNewLine);
                // Writes the summary table into the body cell check<id>tr. Because this only runs
                // on click, the cell is already parsed by then.
                htmlReport.append("document.getElementById('check").append(rule.getId()).append("tr').innerHTML=checkhtml")
                        .append(mNewLine);
                // Swaps the body twistie image check<id>img to the open arrow; the else branch
                // restores the closed arrow and clears the cell.
                htmlReport.append("document.getElementById('check").append(rule.getId()).append("img').src=\"images/Twistie_Down.gif\"")
                        .append(mNewLine);
                htmlReport.append("showtable").append(rule.getId()).append(" = true;").append(mNewLine);
                htmlReport.append('}').append(mNewLine);
                htmlReport.append("else {").append(mNewLine);
                htmlReport.append("document.getElementById('check").append(rule.getId()).append("tr').innerHTML=\"\"").append(mNewLine);
                htmlReport.append("document.getElementById('check").append(rule.getId()).append("img').src=\"images/Twistie_Right.gif\"")
                        .append(mNewLine);
                htmlReport.append("showtable").append(rule.getId()).append(" = false;").append(mNewLine);
                htmlReport.append('}').append(mNewLine);
                htmlReport.append('}').append(mNewLine);
                htmlReport.append(' ').append(mNewLine);

                // Detail functions are emitted only for non-empty lists, matching exactly the rows
                // that createTwistie made clickable.
                if (!errResources.isEmpty())
                    htmlReport.append(mkTwistieDetailMethod(errtemplate + "imgID", errtemplate + "()", errtemplate + "rowid", rule, errtemplate
                            + "var", errResources, MessageSeverity.Error));
                if (!warnResources.isEmpty())
                    htmlReport.append(mkTwistieDetailMethod(warntemplate + "imgID", warntemplate + "()", warntemplate + "rowid", rule,
                            warntemplate + "var", warnResources, MessageSeverity.Warning));
            }
        }
        htmlReport.append("</script>").append(mNewLine);

        // The onload attribute is left empty, so nothing runs when the page loads.
        htmlReport.append("<body onload=");
        htmlReport.append('>').append(mNewLine);
        // All image paths are relative to the report file and rely on copyImages unpacking the
        // images folder beside it.
        htmlReport.append("<div id='maindiv' style=\"background-image: url('images/ge1600_background_new.jpg')\">").append(mNewLine);
        htmlReport.append("<table width='100%' cellspacing='0' cellpadding='0'>").append(mNewLine);

        // BANNER
        htmlReport.append("<tr>").append(mNewLine);
        htmlReport.append(
                "<table width='100%' cellspacing='0' cellpadding='0' style=\"background-image: url('images/BannerBkgrd_2px.gif')\">")
                .append(mNewLine);
        htmlReport.append("<tr>").append(mNewLine);
        htmlReport.append("<td valign='middle' style=\"font-family:sans-serif;color:white;font-size:19px\">&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;&nbsp;")
                .append(getReportTitle()).append("</td>").append(mNewLine);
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

        htmlReport
                .append(
                        "<table width='70%' cellspacing='0' cellpadding='10' style=\"background-image: url('images/ResultsBkgrd_middle_new.gif')\">")
                .append(mNewLine);

        ////////////////////
        // Summary
        ///////////////////
        htmlReport.append("<tr>").append(mNewLine);
        htmlReport.append("<td>");
        htmlReport.append(getSubHeaderTitle()).append("&nbsp;").append(mNewLine);

        htmlReport.append("</tr>").append(mNewLine);

        htmlReport.append("<tr>").append(mNewLine);
        htmlReport.append("<td>").append(mNewLine);
        // The subclass header is inserted here, inside the open cell.
        htmlReport = getReportHeader(htmlReport);
        htmlReport.append("</td>").append(mNewLine);
        htmlReport.append("</tr>").append(mNewLine);

        htmlReport.append("<tr>").append(mNewLine);
        htmlReport.append("<td>").append(mNewLine);

        // Display rule execution results summarized by rule definition
        for (RuleRecord rule : rules)
        {
            // Second pass: one collapsible table per rule, in the same order and with the same
            // filter as the script pass.
            if (!rule.isDisabled() && !rule.isExperimental())
            {
                List<ResourceInstance> errResources = ReportFactory.getErrorResourcesForRule(rule);
                List<ResourceInstance> warnResources = ReportFactory.getWarningResourcesForRule(rule);

                htmlReport.append("<table width='800' cellspacing='0' cellpadding='0'>").append(mNewLine);
                // The status icon is chosen by severity, and errors take precedence. For example,
                // 2 errors and 5 warnings show the critical icon, 0 errors and 3 warnings show the
                // warning icon, and both empty show the normal icon. Clicking the icon also
                // toggles the rule.
                if (!errResources.isEmpty())
                {
                    htmlReport.append(
                            "<th align='center' bgcolor='#CCCCCC' width='20'><img	src='images/st22_critical_24.png' align='center' alt='")
                            .append("FAIL").append("' onclick='showcheck").append(rule.getId()).append("()'></img></th>")
                            .append(mNewLine);
                }
                else
                {
                    if (!warnResources.isEmpty())
                    {
                        htmlReport
                                .append(
                                        "<th align='center' bgcolor='#CCCCCC' width='20'><img	src='images/st22_warning_24.gif' align='center'	alt='")
                                .append("WARN").append("' onclick='showcheck").append(rule.getId()).append("()'></img></th>")
                                .append(mNewLine);
                    }
                    else
                    {
                        htmlReport.append(
                                "<th align='center' bgcolor='#CCCCCC' width='20'><img	src='images/st22_normal_24.png' align='center' alt='")
                                .append("OK").append("' onclick='showcheck").append(rule.getId()).append("()'></img></th>").append(
                                mNewLine);
                    }
                }
                // The id check<id>img is the element whose src showcheck swaps between the right
                // and down arrows.
                htmlReport.append(
                        "<th align='center' bgcolor='#CCCCCC' width='20'><img	id='check" + rule.getId()
                                + "img' onclick='showcheck" + rule.getId() + "()'	src='images/Twistie_Right.gif'></th>").append(mNewLine);
                htmlReport.append("<th align='left' bgcolor='#CCCCCC' width='600'>").append("Rule ").append(rule.getDisplayId()).append(
                        ": ").append(rule.getDescription()).append("</th>").append(mNewLine);
                htmlReport.append("<td align='right' bgcolor='#CCCCCC' width='160'></td>").append(mNewLine);
                htmlReport.append("<tr>").append(mNewLine);
                // The static fallback shows the same description and counts when scripts are
                // disabled, since the toggles then cannot fill the cell.
                htmlReport.append("<noscript>").append(mNewLine);
                htmlReport.append("<td colspan=4>").append(mNewLine);
                htmlReport.append("<table border='1' cellspacing='0' cellpadding='3' width='800'>").append(mNewLine);
                htmlReport.append("<tr><td colspan='4'>").append(rule.getDescription()).append("</td></tr>").append(mNewLine);
                htmlReport.append("<tr><td width='30%'>").append(mri.getString("DDF3")).append("</td><td>");
                htmlReport.append(ReportFactory.getTotalScannedResources(rule.getId().intValue())).append("</td></tr>").append(mNewLine);
                htmlReport.append("<tr><td width='30%'>").append(mri.getString("DDF8")).append("</td><td>").append(errResources.size())
                        .append("</td></tr>").append(mNewLine);
                htmlReport.append("<tr><td width='30%'>").append(mri.getString("DDF9")).append("</td><td>").append(warnResources.size())
                        .append("</td></tr>").append(mNewLine);
                htmlReport.append("</table>").append(mNewLine);
                htmlReport.append("</td>").append(mNewLine);
                htmlReport.append("</noscript>").append(mNewLine);

                // Empty target cell that showcheck fills with the summary table and clears again
                // when closed.
                htmlReport.append("<td id='check" + rule.getId() + "tr' colspan=4></td>").append(mNewLine);
                htmlReport.append("</tr>").append(mNewLine);
                htmlReport.append("</table><br>").append(mNewLine);
            }
        }
        htmlReport.append("</td>").append(mNewLine);
        htmlReport.append("</tr>").append(mNewLine);

        // timestamp
        htmlReport.append("<tr><td><em>");
        // Generation time, formatted with the inherited date format.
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
        try
        {
            // PrintWriter(File) creates or truncates the file, and throws FileNotFoundException if
            // it cannot be opened or created.
            out = new PrintWriter(new File(reportFilePath));
            out.print(htmlReport.toString());
            // PrintWriter does not throw on write errors. checkError flushes the output and
            // reports whether any error occurred, so this is the only place a failed write is
            // detected.
            if (out.checkError())
            {
                throw new ReportException("*** Unable to write report file ***");
            }
            // Images are copied only after the report text was written without error.
            copyImages(reportsFolder);
        }
        catch (FileNotFoundException e)
        {
            throw new ReportException("*** Unable to find report file path ***", e);
        }
        finally
        {
            // Closing in finally also releases the file when ReportException is thrown from the
            // write check.
            if (out != null)
            {
                out.close();
            }
        }

        return reportFilePath;
    }

    /**
     * Copy the images dir to the reports folder so img tags can work properly
     * 
     */
    private void copyImages(String dest)
    {
        // Copies the bundled image archive into an images folder under dest. Any failure is logged
        // rather than thrown, so the report path is still returned.
        InputStream is = this.getClass().getResourceAsStream(imagesZipFileResource);
        ZipInputStream zis = new ZipInputStream(is);
        // The path ends with a separator and is passed to unzip as the extraction target.
        String imagesFullPath = dest + File.separator + imagesFolder + File.separator;
        File imagesDir = new File(imagesFullPath);

        try
        {
            // create folder if does not exist
            if (!imagesDir.exists())
            {
                // mkdir creates only the final directory level, not missing parents.
                if (!imagesDir.mkdir())
                {
                    throw new IOException("could not create the folder " + imagesFullPath);
                }
            }
            DDFUtilities.unzip(zis, imagesFullPath);
        }
        catch (Exception e)
        {
            MYLOGGER.log(Level.SEVERE, "failed to copy the report image files ", e);
        }
    }

    /**
     * Returns JavaScript statements that append two rows to checkhtml. The first is a label row
     * with a clickable image that calls pOnClickMethod and shows pNumber. The second holds an
     * empty cell with id pTableRowId, which the matching detail function fills. The message is
     * appended unescaped, so it must not contain a double quote.
     */
    private String createTwistie(String pImgId, String pImagePath, String pOnClickMethod, String pTableRowId, String pMessage, int pNumber)
    {
        StringBuffer htmlReport = new StringBuffer(172);
        htmlReport.append("checkhtml += \"<tr><td width='30%'> <img id='").append(pImgId).append("' onclick='").append(pOnClickMethod)
                .append("' src='").append(pImagePath).append("'> ").append(pMessage);

        htmlReport.append("</td><td>").append(pNumber).append("</td></tr>\"").append(mNewLine);
        htmlReport.append("checkhtml += \"<tr>\"").append(mNewLine);
        htmlReport.append("checkhtml += \"<td id='").append(pTableRowId).append("' colspan=4></td>\"").append(mNewLine);
        htmlReport.append("checkhtml += \"</tr>\"").append(mNewLine);
        return htmlReport.toString();
    }

    /**
     * Returns a flag variable and a toggle function named by pOnClickMethod. When opened, the
     * function builds one table per resource, using that resource's messages of the given
     * severity, writes them into pTableRowId and shows the down arrow. When closed, it clears the
     * cell and restores the right arrow.
     */
    private String mkTwistieDetailMethod(String pImgId, String pOnClickMethod, String pTableRowId, RuleRecord pRule, String pVarName,
            List<ResourceInstance> resources, MessageSeverity pSeverity)
    {
        StringBuffer htmlReport = new StringBuffer(285);
        htmlReport.append("var ").append(pVarName).append("= false;").append(mNewLine);
        htmlReport.append("function ").append(pOnClickMethod).append('{').append(mNewLine);
        htmlReport.append("if(!").append(pVarName).append(") {").append(mNewLine);
        htmlReport.append("var checkhtml = \"\";").append(mNewLine);

        for (ResourceInstance resource : resources)
        {
            // Only messages of this severity are listed, so the error and warning details of the
            // same resource stay separate.
            List<String> msgs = ReportFactory.getSeverityMessagesForResourceRule(pRule, resource, pSeverity);
            htmlReport.append(mkTwistieDetailResource(pRule.getId(), resource, msgs));
        }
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
     * Returns statements that append one bordered table for a resource: a header row with its ids,
     * name, type and optional IP, followed by one row per message.
     */
    private String mkTwistieDetailResource(Integer pRuleId, ResourceInstance pResource, List<String> pMessage)
    {
        StringBuffer htmlReport = new StringBuffer(239);
        htmlReport.append("checkhtml += \"<table border='1' cellspacing='0' cellpadding='3' width='800'>\"");
        htmlReport.append(mNewLine);
        String resourceType = pResource.getResourceType();
        String[] ip = null;
        if (resourceType.equals("OperatingSystem") || resourceType.equals("Server"))
        {
            // Only OperatingSystem and Server resources are looked up for an IPv4 address. The
            // property value is cast to String[], and only its first entry is shown.
            ip = (String[]) DDFUtilities.getPropValue(pResource, "DDF_IPv4Address");
        }
        // The header reads "Error ID: <ruleId>_<resourceId>". For example, rule 7 and resource r1
        // give "Error ID: 7_r1".
        htmlReport.append("checkhtml += \"<tr><td colspan='2'>").append("Error ID: ").append(pRuleId).append('_').append(
                prepareString(pResource.getResourceId())).append(" Name: ").append(prepareString(pResource.getResourceName())).append(" Type: ").append(
                prepareString(pResource.getResourceType())).append((ip != null && ip.length != 0) ? (" IP: " + prepareString(ip[0])) : "");
        htmlReport.append("</td></tr>\"").append(mNewLine);

        // A null or empty message list leaves a table holding only the header row.
        if (pMessage != null && !pMessage.isEmpty())
        {
            for (String msg : pMessage)
            {
                // split treats NEW_LINE as a regular expression and drops trailing empty tokens. A
                // message made only of separators therefore yields zero tokens and takes the else
                // branch, producing an empty cell.
                String[] tok = msg.split(DDFConstants.NEW_LINE);
                if (tok.length == 1)
                {
                    htmlReport.append("checkhtml += \"<tr><td colspan='4' width='30%'>").append(prepareString(tok[0])).append("</td></tr>\"").append(
                            mNewLine);
                }
                else
                {
                    // Multi-line messages stay in one cell, with each escaped line joined by "
                    // <br> ". For example, two lines become "line1 <br> line2".
                    htmlReport.append("checkhtml += \"<tr><td colspan='4' width='30%'>");
                    for (int i = 0; i < tok.length; i++)
                    {
                        htmlReport.append(prepareString(tok[i]));
                        if (i != tok.length - 1)
                        {
                            htmlReport.append(" <br> ");
                        }
                    }
                    htmlReport.append("</td></tr>\"").append(mNewLine);
                }
            }
        }
        htmlReport.append("checkhtml += \"</table>\"").append(mNewLine);
        return htmlReport.toString();
    }

    /*
     * Escape text for HTML content inside a double-quoted JavaScript string
     */
    private String prepareString(String str)
    {
        // Each character is handled on its own. The HTML-significant characters & < > " ' become
        // entities, so they show as text once the string is assigned to innerHTML; because " is
        // turned into &quot;, a double quote also cannot end the script string. Backslash, CR, LF
        // and U+2028/U+2029 become JavaScript escapes, because raw, they would break the string
        // literal. For example, a"b<c becomes a&quot;b&lt;c. Null or empty input returns "".
        StringBuffer sb = new StringBuffer();

        if (str != null && !str.isEmpty())
        {
            for (int i = 0; i < str.length(); i++)
            {
                char c = str.charAt(i);
                switch (c)
                {
                    case '&':
                        sb.append("&amp;");
                        break;
                    case '<':
                        sb.append("&lt;");
                        break;
                    case '>':
                        sb.append("&gt;");
                        break;
                    case '\"':
                        sb.append("&quot;");
                        break;
                    case '\'':
                        sb.append("&#39;");
                        break;
                    case '\\':
                        // Doubled so that the JavaScript string literal yields a single backslash.
                        sb.append("\\\\");
                        break;
                    case '\r':
                        sb.append("\\r");
                        break;
                    case '\n':
                        sb.append("\\n");
                        break;
                    // U+2028 and U+2029 are JavaScript line terminators, so they are written as
                    // escapes just like \n.
                    case '\u2028':
                        sb.append("\\u2028");
                        break;
                    case '\u2029':
                        sb.append("\\u2029");
                        break;
                    default:
                        sb.append(c);
                        break;
                }
            }
        }

        return sb.toString();
    }
}
