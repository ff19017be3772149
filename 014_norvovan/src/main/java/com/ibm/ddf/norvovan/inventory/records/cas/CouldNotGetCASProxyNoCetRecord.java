/*
 * Recognises a log entry reporting that a proxy could not be obtained because an SSL handshake
 * found no trusted certificate. It turns that entry into a record that keeps only the entry's
 * first line, which visitors receive through accept.
 */
package com.ibm.ddf.norvovan.inventory.records.cas;

import com.ibm.ddf.norvovan.inventory.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class CouldNotGetCASProxyNoCetRecord extends norvovan.base.Record {
    
    private String failedLogRecord = "";// single line NOTE
    
    /**
     * Shared by all instances; all three phrases must appear in this order within the matched
     * text.
     */
    private static Pattern pattern = Pattern.compile("Could not get a proxy.*javax\\.net\\.ssl\\.SSLHandshakeException.*No trusted certificate found");
    
    public CouldNotGetCASProxyNoCetRecord() {
        setMethod("com.ibm.usmi.client.cas.usmiimpl.CasClient.getWebService()");
    }
    
    @Override
    public int getSymbolId() {
        return YYParser.Lexer.COULD_NOT_GET_CAS_PROXY_NO_CERT_FOUND;
    }
    
    public Pattern getPattern() {
        return pattern;
    }
    
    /**
     * Fills a fresh record rather than this one; lines after the first are dropped, and an empty
     * body makes get(0) throw IndexOutOfBoundsException.
     */
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        CouldNotGetCASProxyNoCetRecord result = new CouldNotGetCASProxyNoCetRecord();
        result.failedLogRecord = body.get(0);
        return result;
    }
    
    public void accept(RecordVisitor v) {
        v.visit(this);
    }
    
    public String getSymbol() {
        return "COULD_NOT_GET_CAS_PROXY_NO_CERT_FOUND";
    }
    
    /**
     * @return the failedLogRecord
     */
    public String getFailedLogRecord() {
        return failedLogRecord;
    }
    
}
