/*
 * Recognises a log entry in which CIM client initialisation failed to connect to the CIMOM, and
 * builds a record holding the whole entry plus one result attribute that classifies the failure.
 * parse walks the body once, copying every line and checking each for a refused connection. When
 * no line matched, it falls back to an unknown result.
 */
package com.ibm.ddf.norvovan.inventory.records.cim;

import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class CimTransformSessionFailureRecord extends norvovan.base.Record {
    
    /**
     * Platform line separator appended after every copied line, so the stored text also ends with
     * one.
     */
    public static final String NEW_LINE = System.getProperty("line.separator");
    private String failedLogRecord = "";// multi line NOTE
    
    private static Pattern pattern = Pattern
            .compile("CIM Client initialization failed for host.*Failed to Connect to the CIMOM.*");
    public static String CIM_TRANSFORM_SESSION_FAIL_RESULT = "cim-xform-session-fail-result";
    
    private String cim_conn_refused = "Connection refused";
    
    public CimTransformSessionFailureRecord() {
        setMethod("com.ibm.sysmgmt.uim.provider.cim.CIMTransformer.getClientOperations()");
    }
    
    @Override
    public int getSymbolId() {
        return YYParser.Lexer.CIM_TRANSFORM_SESSION_FAIL;
    }
    
    public Pattern getPattern() {
        return pattern;
    }
    
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        CimTransformSessionFailureRecord result = new CimTransformSessionFailureRecord();
        
        // Guards that the result attribute is set exactly once, either by the first line
        // mentioning a refused connection or by the fallback below.
        boolean referenceAccessRightsAdded = false;
        
        StringBuffer logRecordAsIs = new StringBuffer();
        for (String line : body) {
            logRecordAsIs.append(line);
            logRecordAsIs.append(NEW_LINE);
            
            // For example, a two-line body whose second line contains "Connection refused" yields
            // CIM_CONN_FALIURE, and both lines still land in failedLogRecord.
            if (!referenceAccessRightsAdded && line.contains(cim_conn_refused)) {
                result.setAttribute(new Attribute(CIM_TRANSFORM_SESSION_FAIL_RESULT,
                        CimTransformSessionFailResult.CIM_CONN_FALIURE.toString()));
                referenceAccessRightsAdded = true;
            }
        }
        
        // An empty body, or one with no refused connection, gives UNKOWN.
        if (!referenceAccessRightsAdded) {
            result.setAttribute(new Attribute(CIM_TRANSFORM_SESSION_FAIL_RESULT, CimTransformSessionFailResult.UNKOWN
                    .toString()));
        }
        
        result.failedLogRecord = logRecordAsIs.toString();
        
        return result;
    }
    
    public void accept(RecordVisitor v) {
        v.visit(this);
    }
    
    public enum CimTransformSessionFailResult {
        CIM_CONN_FALIURE, UNKOWN
    }
    
    public String getSymbol() {
        return "CIM_TRANSFORM_SESSION_FAIL";
    }
    
    /**
     * @return the failedLogRecord
     */
    public String getFailedLogRecord() {
        return failedLogRecord;
    }
    
}
