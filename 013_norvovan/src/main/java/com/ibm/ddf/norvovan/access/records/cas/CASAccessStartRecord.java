/*
 * Describes the record for entry into the CAS access point's request method. Matching text becomes
 * a record that the parser sees as the CAS_ACCESS_START token. parse returns a fresh record with
 * no captured fields.
 */
package com.ibm.ddf.norvovan.access.records.cas;

import com.ibm.ddf.norvovan.access.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class CASAccessStartRecord extends Record {
    /**
     * The same bare "ENTRY" pattern appears in the other start records here; only the method
     * string and the token differ between them.
     */
    private static Pattern pattern = Pattern.compile("ENTRY");

    public CASAccessStartRecord() {
        setMethod("com.ibm.usmi.systems.accesspoint.cas.CASServiceAccessPoint.requestAccess()");
    }

    @Override
    public int getSymbolId() {
        return YYParser.Lexer.CAS_ACCESS_START;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        CASAccessStartRecord record = new CASAccessStartRecord();
        return record;
    }

    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSymbol() {
        return "CAS_ACCESS_START";
    }
    

}
