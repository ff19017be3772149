/*
 * Describes the record logged once the access listener has every response. Matching text becomes a
 * record that yields the OSMEP_ACCESS_RCV_ALL_RSP token to the parser. The instance serves as a
 * template whose parse returns a fresh, field-less record.
 */
package com.ibm.ddf.norvovan.access.records;

import com.ibm.ddf.norvovan.access.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class OSMepAccessRcvAllRspRecord extends Record {
    /**
     * Any text may follow the fixed phrase.
     */
    private static Pattern pattern = Pattern.compile("RequestAccess listener received all responses.*"); 
            
    public OSMepAccessRcvAllRspRecord() {
        setMethod("com.ibm.usmi.systems.endpoint.SystemsManageableEndpoint$RequestAccessQueueElement.run()");
    }

    @Override
    public int getSymbolId() {
        return YYParser.Lexer.OSMEP_ACCESS_RCV_ALL_RSP;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        OSMepAccessRcvAllRspRecord record = new OSMepAccessRcvAllRspRecord();
        return record;
    }

    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSymbol() {
        return "OSMEP_ACCESS_RCV_ALL_RSP";
    }

}
