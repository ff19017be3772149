/*
 * Describes the record logged when a protocol response arrives. Text matching the pattern becomes
 * a PROTOCOL_RSP_RCV token whose record carries the responder's access info and a one-digit result
 * code. The code is kept both as a "result" attribute and in a field that getResult reads.
 */
package com.ibm.ddf.norvovan.access.records;

import com.ibm.ddf.norvovan.access.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class ProtocolRespRcvRecord extends Record {
    /**
     * Stays empty on the template instance; only records built by parse hold a captured code.
     */
    private String rc = "";
    /**
     * The result group captures exactly one digit. Group 1 is greedy, so if ", result " appears
     * more than once, it takes everything before the last occurrence that fits.
     */
    private static Pattern pattern = Pattern.compile("Response received from (.*), result ([\\d])"); 
    
    public ProtocolRespRcvRecord() {
        setMethod("com.ibm.usmi.services.accesspoint.ServiceAccessPointListener.actionResultNotification()");
    }

    @Override
    public int getSymbolId() {
        return YYParser.Lexer.PROTOCOL_RSP_RCV;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        ProtocolRespRcvRecord record = new ProtocolRespRcvRecord();
        String accessInfo = match.group(1);
        record.setAttribute(new Attribute("AccessInfo", accessInfo, new String[] {}));
        // Writes to the new record rather than to this one, so getResult on the template keeps
        // returning the empty string.
        record.rc = match.group(2);    
        record.setAttribute(new Attribute("result", record.rc, new String[] {}));
        return record;
    }

    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSymbol() {
        return "PROTOCOL_RSP_RCV";
    }
    
    public String getResult() {
        return rc;
    }

}
