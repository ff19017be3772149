/*
 * Describes the record for entry into the CIM access point's request method. Matching text becomes
 * a record that the parser sees as the CIM_ACCESS_START token. parse returns a fresh record with
 * no captured fields.
 */
package com.ibm.ddf.norvovan.access.records.cim;

import com.ibm.ddf.norvovan.access.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class CIMAccessStartRecord extends Record {
    /**
     * This is the bare "ENTRY" pattern shared with the other start records; only the method string
     * and the token differ.
     */
    private static Pattern pattern = Pattern.compile("ENTRY");
    
    public CIMAccessStartRecord() {
        setMethod("com.ibm.usmi.systems.accesspoint.cim.CIMServiceAccessPoint.requestAccess()");
    }

    @Override
    public int getSymbolId() {
        return YYParser.Lexer.CIM_ACCESS_START;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        CIMAccessStartRecord record = new CIMAccessStartRecord();
        return record;
    }

    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSymbol() {
        return "CIM_ACCESS_START";
    }

}
