/*
 * Compares the errors recorded in an earlier plain-text rule report with the errors found for the
 * currently enabled rules, and writes the differences to a new text file. generateReport first
 * calls parseOldReport, which fills two instance maps from the old file: resources per rule id,
 * and error message lists per "ruleId_resourceId" key. It then walks each enabled rule and matches
 * old and current error resources by resource id, sorting each one into removed, new or changed.
 * The getDifference overloads build the change text, and the add*Error helpers append blocks to
 * one shared buffer. saveReport then writes the buffer, and any detected change sets
 * DDFConstants.ERROR_DIFF_STATE_CHANGED as the return code in DDFCache.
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

import java.io.File;
import java.io.FileNotFoundException;
import java.io.PrintWriter;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class compare between consistency report in text mode and the current environment consistency
 *
 */
public class ConsistencyRuleDiffReport extends ConsistencyReport {

    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    /**
     * Path of the earlier text report. It must be set through setPreviousReport before
     * generateReport, because parseOldReport passes it to new File, which throws
     * NullPointerException on null.
     */
    private String pathToOldReport = null;
    /**
     * Filled by parseOldReport: rule id to a map of resource id to the resource rebuilt from the
     * old report's Error Id line. Rules with no entry here are treated as having had no errors.
     */
    private Map<Integer, HashMap<String, ResourceInstance>> errResHash = new HashMap<>();
    /**
     * Filled by parseOldReport: the key is the error id text as written in the old report, for
     * example "12_abc", and the value holds every Error: message block read for it, in file order.
     * It is looked up with rule id + "_" + resource id.
     */
    private Map<String, List<String>> errResMsg = new HashMap<>();

    /**
     * Sets the full path to the previous report file
     *
     * @param previousReport filepath of the previous report
     */
    public void setPreviousReport(String previousReport) {
        pathToOldReport = previousReport;
    }

    /**
     * @param outputFilePrefix
     * @param reportsFolder
     * @return Generate consistency difference report
     * @throws ReportException
     */
    @Override
    public String generateReport(String outputFilePrefix, String reportsFolder) throws ReportException {
        // Must run first, because the loop below reads errResHash and errResMsg and only this call
        // fills them. A missing file stops the report with ReportException before anything is
        // written.
        parseOldReport();
        String currentReport = ConsistencyRuleTextReport.getLastReportFileName();
        String reportFilePath = ReportUtilities.constructReportFilename(outputFilePrefix, "_rules.diff.txt", reportsFolder);
        String msg = "Rules-Difference report is being written in text format to: " + reportFilePath;
        DDFLogUtils.printAndLog(Level.INFO, msg);
        StringBuffer textDiffReport = new StringBuffer(539);

        // Report header
        textDiffReport.append("************************************************************************************************************************").append(mNewLine);
        textDiffReport.append(mri.getString("DDF502")).append(mNewLine);
        textDiffReport.append(mri.getString("DDF513")).append(" " + mDateFormat.format(new Date())).append(mNewLine);
        textDiffReport.append(mNewLine).append("Difference Results").append(mNewLine);
        textDiffReport.append("************************************************************************************************************************").append(mNewLine);

        // Environment info
        textDiffReport.append(mri.getString("DDF504")).append(": ").append(mri.getString("DDF505")).append(mNewLine);
        textDiffReport.append(mri.getString("DDF507")).append(": ").append(DDFCache.getDirectorIPAddress()).append(mNewLine);
        textDiffReport.append(mri.getString("DDF506")).append(": ").append(DDFCache.getDirectorVersion()).append(mNewLine);
        textDiffReport.append(mri.getString("DDF508")).append(": ").append(DDFCache.getDDFVersion()).append(mNewLine);
        // The return code shown here is the value before this comparison, because a detected
        // change updates it only after the body is built.
        textDiffReport.append(mri.getString("DDF512")).append(": ").append(DDFCache.getReturnCode()).append(mNewLine);
        textDiffReport.append("=======================================================================================================================").append(mNewLine);

        //Setup the difference parameters 
        textDiffReport.append(mNewLine).append("*************************").append(mNewLine);
        textDiffReport.append("Calculating delta between:").append(mNewLine);
        textDiffReport.append("previous report: ").append(pathToOldReport).append(mNewLine);
        // When no current text report name is known, the line is left blank instead of printing
        // null.
        textDiffReport.append("current report: ").append(currentReport == null ? "" : currentReport).append(mNewLine);
        textDiffReport.append("*************************").append(mNewLine).append(mNewLine);

        //Calculate the difference and produce the report
        int numOfRemovedErrors = 0, numOfNewErrors = 0, numOfModified = 0;

        // Only rules returned here are visited. Old errors recorded under a rule id that is now
        // disabled or not in this list never show up as removed.
        for (RuleRecord rule : DDFCache.getRules()) {
            if (rule.isDisabled()) {
                continue;
            }
            List<ResourceInstance> errResources = ReportFactory.getErrorResourcesForRule(rule);

            // Create a map of all new error resources
            HashMap<String, ResourceInstance> newErrRes = new HashMap<>();
            // Keyed by resource id. If two current resources share an id, the later one replaces
            // the earlier.
            for (ResourceInstance ri : errResources) {
                newErrRes.put(ri.getResourceId(), ri);
            }
            // Find the error resources in the old errors
            HashMap<String, ResourceInstance> oldErrRes = errResHash.get(rule.getId());
            // A rule with no entries in the old report gets an empty map, so every current error
            // for it counts as new.
            if (oldErrRes == null) {
                oldErrRes = new HashMap<>();
            }
            Set<Map.Entry<String, ResourceInstance>> entrySet = oldErrRes.entrySet();
            for (Iterator<Map.Entry<String, ResourceInstance>> iterator = entrySet.iterator(); iterator.hasNext();) {
                Map.Entry<String, ResourceInstance> entry = iterator.next();
                String id = entry.getKey();
                // Present before but absent now, so it is reported as removed, using the old
                // report's resource data and messages.
                if (newErrRes.get(id) == null) {
                    //Old error, no longer exist
                    textDiffReport = addRemovedError(entry.getValue(), rule, textDiffReport);
                    numOfRemovedErrors++;
                } else {
                    //Error exist but some of the other available info changed
                    String diffResult = getDifference(entry.getValue(), newErrRes.get(id), rule);
                    if (diffResult != null) {
                        // Appends straight into textDiffReport, since the helper returns the same
                        // buffer object it was given.
                        addModifiedError(entry.getValue(), rule, diffResult, textDiffReport);
                        numOfModified++;
                    }
                }
            }
            //Find if new resources added to the error map since the previous scan 
            Set<Map.Entry<String, ResourceInstance>> newErrResSet = newErrRes.entrySet();
            for (Iterator<Map.Entry<String, ResourceInstance>> iterator = newErrResSet.iterator(); iterator.hasNext();) {
                Map.Entry<String, ResourceInstance> entry = iterator.next();
                String id = entry.getKey();
                // This second pass over the current errors catches those with no old entry.
                // Example: old {a, b} and new {b, c} give a as removed, c as new, and b checked
                // for changes.
                if (null == oldErrRes.get(id)) {
                    // New error
                    textDiffReport = addNewError(entry.getValue(), rule, textDiffReport);
                    numOfNewErrors++;
                }
            }
        }
        //Add report footer
        textDiffReport.append(mNewLine).append("*************************").append(mNewLine);
        textDiffReport.append(mri.getString("DDF4")).append(mNewLine);
        textDiffReport.append("*************************").append(mNewLine).append(mNewLine);
        // The totals are summed over all visited rules, so one changed rule is enough to report a
        // changed state.
        if (numOfRemovedErrors == 0 && numOfNewErrors == 0 && numOfModified == 0) {
            textDiffReport.append("No change in the Director Server state").append(mNewLine);
        } else {
            textDiffReport.append("Director Server state has changed (");
            textDiffReport.append(numOfRemovedErrors).append(" Removed error(s), ");
            textDiffReport.append(numOfNewErrors).append(" New error(s), ");
            textDiffReport.append(numOfModified).append(" Changed error(s))");
            textDiffReport.append(mNewLine);
            // Marks the run as having a changed state, so callers can tell a difference apart from
            // a comparison with no changes.
            DDFCache.setReturnCode(DDFConstants.ERROR_DIFF_STATE_CHANGED);
        }

        // write to the report file
        saveReport(reportFilePath, textDiffReport.toString());
        return reportFilePath;
    }

    /**
     * Inspects the difference between old and new error resource
     *
     * @param pOldResource
     * @param pNewResource
     * @param pRule
     * @return
     */
    private String getDifference(ResourceInstance pOldResource, ResourceInstance pNewResource, RuleRecord pRule) {
        // Collects one line per changed attribute, each ending in mNewLine. Example: old name
        // "db1" and new name "db2", with the same type, layer and messages, give "Name: changed:
        // db1 --> db2".
        String str = "";
        //Name
        String result = getDifference(pOldResource.getResourceName(), pNewResource.getResourceName());
        if (result != null) {
            str = str + "Name: " + result + mNewLine;
        }
        //Type
        result = getDifference(pOldResource.getResourceType(), pNewResource.getResourceType());
        if (result != null) {
            str = str + "Type: " + result + mNewLine;
        }
        //Layer
        result = getDifference(pOldResource.getResourceLayer(), pNewResource.getResourceLayer());
        if (result != null) {
            str = str + "Layer: " + result + mNewLine;
        }

        //Difference in the error message 
        result = null;
        // Old messages come from the parsed report under the same rule id + "_" + resource id key
        // that parseOldReport stored. A resource with none compares as an empty list, so every
        // current message shows as new.
        List<String> oldMsgs = errResMsg.get(pRule.getId() + "_" + pOldResource.getResourceId());
        if (oldMsgs == null) {
            oldMsgs = new LinkedList<>();
        }
        // Current messages are fetched at Error severity only, matching the Error: blocks read
        // from the old report.
        List<String> newMsgs = ReportFactory.getSeverityMessagesForResourceRule(pRule, pNewResource, MessageSeverity.Error);
        result = getDifference(oldMsgs, newMsgs);
        if (result != null) {
            str = str + result + mNewLine;
        }
        // An empty result means no attribute or message differs, and generateReport reads the null
        // as unchanged.
        return str.isEmpty() ? null : str;
    }

    /**
     * Compare between two pOld property to pNew
     *
     * @param pOld
     * @param pNew
     * @return
     */
    private String getDifference(Object pOld, Object pNew) {
        String str = "";
        Object oldObj = pOld;
        // Strings are trimmed before comparing, so surrounding whitespace from the parsed text
        // does not count as a change. Other types, such as the layer, are compared with equals as
        // they are.
        if (pOld != null && pOld instanceof String) {
            oldObj = ((String) pOld).trim();
        }
        Object newObj = pNew;
        if (pNew != null && pNew instanceof String) {
            newObj = ((String) pNew).trim();
        }
        // There are four outcomes: both null or equal gives null, old null gives "new: x", new
        // null gives "removed: x", otherwise "changed: old --> new". Example: "web " against "app"
        // gives "changed: web --> app".
        if (oldObj == null) {
            if (newObj != null) { //old = null, new has a value
                str = str + "new: " + newObj;
            }
        } else {
            if (!oldObj.equals(newObj)) { //old != new
                if (newObj == null) { //new is null remove attrib
                    str = str + "removed: " + oldObj;
                } else {
                    str = str + "changed: " + oldObj + " --> " + newObj;
                }
            }
        }
        return (null == str || str.isEmpty()) ? null : str;
    }

    private String getDifference(List<String> pOld, List<String> pNew) {
        StringBuilder strB = new StringBuilder();
        //Convert to compare nor taking the sequence into account
        HashMap<String, Boolean> newMsgsHash = new HashMap<>();
        // Messages are compared as trimmed sets, so order and repeated messages are ignored.
        for (String msg : pNew) {
            newMsgsHash.put(msg.trim(), Boolean.TRUE);
        }
        HashMap<String, Boolean> oldMsgsHash = new HashMap<>();
        for (String msg : pOld) {
            oldMsgsHash.put(msg.trim(), Boolean.TRUE);
        }
        // All removed lines come before all new lines, and within each group the order follows
        // HashMap iteration and is not fixed. Example: old [A, B] and new [B, C] give "removed: A"
        // then "new: C".
        for (String msg : oldMsgsHash.keySet()) {
            if (newMsgsHash.get(msg) == null) {
                strB.append("removed: ").append(msg).append(mNewLine);
            }
        }
        for (String msg : newMsgsHash.keySet()) {
            if (oldMsgsHash.get(msg) == null) {
                strB.append("new: ").append(msg).append(mNewLine);
            }
        }
        String str = strB.toString();

        // Null when both sets hold the same messages.
        return str.isEmpty() ? null : str;
    }

    /**
     * Add the new error to the text report
     *
     */
    private StringBuffer addNewError(ResourceInstance pResource, RuleRecord pRule, StringBuffer pReport) {
        // Block layout: separator, difference kind, error id as rule id + "_" + resource id, then
        // rule display id and resource attributes on one line, then the messages.
        pReport.append("------------------------------------------------------------------------------------------------------------------------").append(mNewLine);
        pReport.append("Difference detected: New error").append(mNewLine);
        pReport.append("Error Id: " + pRule.getId() + "_" + pResource.getResourceId()).append(mNewLine);
        pReport.append("Rule: " + pRule.getDisplayId() + " Resource Id: " + pResource.getResourceId());
        pReport.append(" Name: " + pResource.getResourceName() + " Type: " + pResource.getResourceType() + " Layer: " + pResource.getResourceLayer().toString());
        pReport.append(mNewLine);
        // Get error messages for rule
        List<String> msgs = ReportFactory.getSeverityMessagesForResourceRule(pRule, pResource, MessageSeverity.Error);
        for (String msg : msgs) {
            pReport.append(msg);
            pReport.append(mNewLine);
        }
        return pReport;
    }

    /**
     * Add the removed error to the text report
     *
     */
    private StringBuffer addRemovedError(ResourceInstance pResource, RuleRecord pRule, StringBuffer pReport) {
        pReport.append("------------------------------------------------------------------------------------------------------------------------").append(mNewLine);
        pReport.append("Difference detected: Removed error").append(mNewLine);
        pReport.append("Error Id: " + pRule.getId() + "_" + pResource.getResourceId()).append(mNewLine);
        pReport.append("Rule: " + pRule.getDisplayId() + " Resource Id: " + pResource.getResourceId());
        pReport.append(" Name: " + pResource.getResourceName() + " Type: " + pResource.getResourceType() + " Layer: " + pResource.getResourceLayer());
        pReport.append(mNewLine);

        // Get error messages for rule
        List<String> msgs = errResMsg.get(pRule.getId() + "_" + pResource.getResourceId());
        if (msgs != null) {
            for (String msg : msgs) {
                pReport.append(msg);
                pReport.append(mNewLine);
            }
        }
        return pReport;
    }

    /**
     * Add the modified error to the text report
     *
     */
    private StringBuffer addModifiedError(ResourceInstance pResource, RuleRecord pRule, String pDiff, StringBuffer pReport) {
        pReport.append("------------------------------------------------------------------------------------------------------------------------").append(mNewLine);
        pReport.append("Difference detected: Changed error").append(mNewLine);
        pReport.append("Error Id: " + pRule.getId() + "_" + pResource.getResourceId()).append(mNewLine);
        // Unlike the new and removed blocks, name, type and layer are not printed here. Only the
        // attributes that changed appear, inside pDiff.
        pReport.append("Rule: " + pRule.getDisplayId() + " Resource Id: " + pResource.getResourceId()).append(mNewLine);
        // Each entry in pDiff already ends with mNewLine, so no newline is added after it.
        pReport.append(pDiff);
        return pReport;
    }

    /**
     * Reads the error resources and their messages from the previous text report
     *
     * @throws ReportException
     */
    private void parseOldReport() throws ReportException {
        Scanner previousFile = null;
        try {
            // A missing path becomes ReportException, so generateReport stops before building any
            // output.
            previousFile = new Scanner(new File(pathToOldReport));
        } catch (FileNotFoundException e) {
            throw new ReportException("*** Unable to find provided report file path ***", e);
        }
        try {
            // Only lines starting with "Error Id:" open a record. Every other line is skipped,
            // except the message lines consumed by the inner loop below.
            while (previousFile.hasNext()) {
                String line = previousFile.nextLine();
                // Find the start of an error resource
                if (line.startsWith("Error Id:")) {
                    line = line.substring("Error Id:".length());
                    Scanner lineScan = new Scanner(line);
                    // The first token after the label is the error id. The rest of the line is
                    // scanned for the Name:, Type: and Layer: labels.
                    String errorID = lineScan.next();
                    // Error ids must split into exactly two parts. For example, "12_abc" gives
                    // rule 12 and resource "abc". The split stops at the first "_", so a resource
                    // id containing "_" is kept whole.
                    String[] RuleID_GUID = errorID.split("_", 2);
                    // Check for previous error ID format
                    if (RuleID_GUID.length != 2) {
                        // A record whose id has no underscore is logged and skipped, and its
                        // following Error: lines are passed over by the outer loop.
                        MYLOGGER.log(Level.SEVERE, "*** Can't parse 'Error Id' = " + errorID + " . expected this format 'ruleID_ResourceID' ***");
                        continue;
                    }

                    // A non-numeric rule part throws NumberFormatException, which is not caught in
                    // this method.
                    int ruleId = Integer.parseInt(RuleID_GUID[0]);
                    String resourceId = RuleID_GUID[1];
                    String name = null;
                    // Each label is optional, and a missing one leaves that attribute null. Labels
                    // must appear in the order Name, Type, Layer, because the token scanner only
                    // moves forward.
                    if (!lineScan.hasNext("Name:")) {
                        // No name attribute, just search the type
                    } else {
                        lineScan.next();
                        // The name is cut from the raw text between "Name:" and "Type:", so names
                        // containing spaces are kept whole. The loop below then moves the token
                        // scanner past the name words so it sits on "Type:" or "Layer:" when present.
                        line = line.substring(line.indexOf("Name:") + "Name:".length());
                        int nameEnd = line.indexOf("Type:");
                        if (nameEnd < 0) {
                            nameEnd = line.indexOf("Layer:");
                        }
                        if (nameEnd < 0) {
                            nameEnd = line.length();
                        }
                        name = line.substring(0, nameEnd).trim();
                        while (lineScan.hasNext() && !lineScan.hasNext("Type:") && !lineScan.hasNext("Layer:")) { // skip any spaces within the name
                            lineScan.next();
                        }
                    }
                    String type = null;
                    // Type is a single token. A type containing spaces keeps only its first word
                    // and leaves the scanner off the Layer: label, so layer stays null.
                    if (!lineScan.hasNext("Type:")) {
                        // No Type attribute
                    } else {
                        lineScan.next();
                        if (lineScan.hasNext()) {
                            type = lineScan.next();
                        }
                    }
                    String layer = null;
                    if (!lineScan.hasNext("Layer:")) {
                        // No layer attribute
                    } else {
                        lineScan.next();
                        if (lineScan.hasNext()) {
                            layer = lineScan.next();
                        }
                    }
                    // Add the old error resource
                    ResourceInstance resource = new ResourceInstance(name, resourceId, type, layer == null ? null : ResourceInstance.ResourceLayer.valueOf(layer));

                    HashMap<String, ResourceInstance> thisErrResources = errResHash.get(ruleId);
                    if (thisErrResources == null) {
                        thisErrResources = new HashMap<>();
                        errResHash.put(ruleId, thisErrResources);
                    }
                    // A repeated error id replaces the stored resource for that rule and resource
                    // id.
                    thisErrResources.put(resourceId, resource);

                    // Each following line whose first token is "Error:" starts one message. A
                    // repeated error id adds to the same list rather than replacing it.
                    while (previousFile.hasNext("Error:")) {
                        line = previousFile.nextLine();
                        // Found error start
                        List<String> msgs = errResMsg.get(errorID);
                        if (msgs == null) {
                            msgs = new LinkedList<>();
                            errResMsg.put(errorID, msgs);
                        }
                        StringBuilder sb = new StringBuilder();
                        // Continuation lines are joined with mNewLine until the next "Error:"
                        // token, a token made only of dashes such as the block separator, or the
                        // end of the file.
                        while (!previousFile.hasNext("Error:") && !previousFile.hasNext("-+") && previousFile.hasNextLine()) {
                            sb.append(mNewLine).append(previousFile.nextLine());
                        }
                        line = line + sb.toString();
                        // Stored trimmed, the same way the list comparison trims, so leading and
                        // trailing whitespace does not register as a change.
                        msgs.add(line.trim());
                    }
                }
            }
        } finally {
            // Closes the file scanner even when parsing throws.
            previousFile.close();
        }
    }

    /**
     * A PrintWriter on a File creates the file or truncates an existing one. A path that cannot be
     * opened, such as one in a missing folder, raises FileNotFoundException, which is rethrown as
     * ReportException.
     */
    private void saveReport(String reportFilePath, String contents) throws ReportException {
        PrintWriter out = null;
        try {
            out = new PrintWriter(new File(reportFilePath));
            out.print(contents);
            // PrintWriter does not throw on write failure. checkError flushes and reports any
            // error seen so far, which is turned into ReportException here.
            if (out.checkError()) {
                throw new ReportException("*** Unable to write report file ***");
            }
        } catch (FileNotFoundException e) {
            throw new ReportException("*** Unable to find report file path ***", e);
        } finally {
            if (out != null) {
                // close flushes the buffered contents. Write errors are checked above.
                out.close();
            }
        }
    }
}
