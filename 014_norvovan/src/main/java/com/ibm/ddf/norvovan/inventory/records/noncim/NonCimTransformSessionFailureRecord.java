/*
 * Recognises a log entry in which retrieving a system runtime failed while initialising a session,
 * and builds a record holding the whole entry plus one result attribute naming the cause. parse
 * copies each body line into the stored text. It classifies the failure from the first line that
 * mentions an authentication failure or a missing SSH server, and falls back to an unknown result.
 */
package com.ibm.ddf.norvovan.inventory.records.noncim;

import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class NonCimTransformSessionFailureRecord extends norvovan.base.Record {
    
    public static final String NEW_LINE = System.getProperty("line.separator");
    private String failedLogRecord = "";// multi line NOTE
    
    private static Pattern pattern = Pattern
            .compile("Retrieving System Runtime failed.*Error Initializing Session.*");
    public static String NONCIM_TRANSFORM_SESSION_FAIL_RESULT = "non-cim-xform-session-fail-result";
    
    /**
     * Plain substrings searched for in each line; the matching is case-sensitive.
     */
    private String auth_failure = "AUTHENTICATION_FAILED";
    private String no_ssh_server_failure = "NO_SSH_SERVER";
    
    public NonCimTransformSessionFailureRecord() {
        setMethod("com.ibm.sysmgmt.uim.provider.cim.NonCIMTransformer.getSystemRuntime()");
    }
    
    @Override
    public int getSymbolId() {
        return YYParser.Lexer.NONCIM_TRANSFORM_SESSION_FAIL;
    }
    
    public Pattern getPattern() {
        return pattern;
    }
    
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        NonCimTransformSessionFailureRecord result = new NonCimTransformSessionFailureRecord();
        
        // Becomes true once a cause is recorded, so later lines are still copied but never
        // reclassify the failure.
        boolean referenceAccessRightsAdded = false;
        
        StringBuffer logRecordAsIs = new StringBuffer();
        for (String line : body) {
            logRecordAsIs.append(line);
            logRecordAsIs.append(NEW_LINE);
            
            // Authentication failure is tested first, so a line containing both markers yields
            // AUTH_FAILED.
            if (!referenceAccessRightsAdded && line.contains(auth_failure)) {
                result.setAttribute(new Attribute(NONCIM_TRANSFORM_SESSION_FAIL_RESULT,
                        NonCimTransformSessionFailResult.AUTH_FAILED.toString()));
                referenceAccessRightsAdded = true;
            } else if (!referenceAccessRightsAdded && line.contains(no_ssh_server_failure)) {
                result.setAttribute(new Attribute(NONCIM_TRANSFORM_SESSION_FAIL_RESULT,
                        NonCimTransformSessionFailResult.NO_SSH_SERVER.toString()));
                referenceAccessRightsAdded = true;
            }
        }
        
        // Ensures the attribute is always present; an empty body, or one without either marker,
        // gets UNKOWN.
        if (!referenceAccessRightsAdded) {
            result.setAttribute(new Attribute(NONCIM_TRANSFORM_SESSION_FAIL_RESULT, NonCimTransformSessionFailResult.UNKOWN
                    .toString()));
        }
        
        // Each line is followed by the platform separator, so a two-line body is stored as two
        // separator-terminated lines.
        result.failedLogRecord = logRecordAsIs.toString();
        
        return result;
    }
    
    public void accept(RecordVisitor v) {
        v.visit(this);
    }
    
    public enum NonCimTransformSessionFailResult {
        NO_SSH_SERVER, AUTH_FAILED, UNKOWN
    }
    
    public String getSymbol() {
        return "NONCIM_TRANSFORM_SESSION_FAIL";
    }
    
    /**
     * @return the failedLogRecord
     */
    public String getFailedLogRecord() {
        return failedLogRecord;
    }
    
}
