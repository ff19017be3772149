/*
 * Describes the record that marks the end of a queued access request. Text matching the pattern
 * becomes a record whose parser token is OSMEP_ACCESS_END. The instance serves as a template:
 * parse builds a fresh record that carries no captured fields.
 */
package com.ibm.ddf.norvovan.access.records;

import com.ibm.ddf.norvovan.access.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class OSMepAccessEndRecord extends Record {
    /**
     * The trailing .* lets any text follow the fixed prefix.
     */
    private static Pattern pattern = Pattern.compile("Done RequestAccessQueueElement.*");

    public OSMepAccessEndRecord() {
        setMethod("com.ibm.usmi.systems.endpoint.SystemsManageableEndpoint$RequestAccessQueueElement.run()");
    }

    @Override
    public int getSymbolId() {
        return YYParser.Lexer.OSMEP_ACCESS_END;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        OSMepAccessEndRecord osEndRecord = new OSMepAccessEndRecord();
        return osEndRecord;
    }

    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSymbol() {
        return "OSMEP_ACCESS_END";
    }
    
}
