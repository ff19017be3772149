/*
 * Describes the record that opens a queued access request. Matching text becomes a record that the
 * parser sees as the OSMEP_ACCESS_START token. The instance serves as a template: parse returns a
 * new record holding only the method string from the constructor.
 */
package com.ibm.ddf.norvovan.access.records;

import com.ibm.ddf.norvovan.access.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class OSMepAccessStartRecord extends Record {
    /**
     * The trailing .* accepts any text after the fixed prefix.
     */
    private static Pattern pattern = Pattern.compile("Running RequestAccessQueueElement.*");
    
    public OSMepAccessStartRecord() {
        setMethod("com.ibm.usmi.systems.endpoint.SystemsManageableEndpoint$RequestAccessQueueElement.run()");
    }

    @Override
    public int getSymbolId() {
        return YYParser.Lexer.OSMEP_ACCESS_START;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        OSMepAccessStartRecord osRecord = new OSMepAccessStartRecord();
        return osRecord;
    }

    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSymbol() {
        return "OSMEP_ACCESS_START";
    }

}
