/*
 * Describes the record for entry into the Windows access point's request method. Matching text
 * becomes a record that the parser sees as the DCOM_ACCESS_START token. parse returns a fresh
 * record that holds no captured fields.
 */
package com.ibm.ddf.norvovan.access.records.dcom;

import com.ibm.ddf.norvovan.access.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class DCOMAccessStartRecord extends Record {
    /**
     * This is the bare "ENTRY" pattern shared with the other start records; only the method string
     * and the token differ.
     */
    private static Pattern pattern = Pattern.compile("ENTRY");

    public DCOMAccessStartRecord() {
        setMethod("com.ibm.usmi.systems.accesspoint.windows.WindowsServiceAccessPoint.requestAccess()");
    }

    @Override
    public int getSymbolId() {
        return YYParser.Lexer.DCOM_ACCESS_START;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        DCOMAccessStartRecord record = new DCOMAccessStartRecord();       
        return record;
    }

    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSymbol() {
        return "DCOM_ACCESS_START";
    }

}
