/*
 * Describes the record for entry into the SSH access point's request method. Matching text becomes
 * a record that the parser sees as the SSH_ACCESS_START token. parse returns a fresh record with
 * no captured fields.
 */
package com.ibm.ddf.norvovan.access.records.ssh;

import com.ibm.ddf.norvovan.access.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SSHAccessStartRecord extends Record {
    /**
     * This is the bare "ENTRY" pattern shared with the other start records; the method string and
     * the token set it apart.
     */
    private static Pattern pattern = Pattern.compile("ENTRY");

    public SSHAccessStartRecord() {
        setMethod("com.ibm.usmi.systems.accesspoint.ssh.SSHServiceAccessPoint.requestAccess()");
    }

    @Override
    public int getSymbolId() {
        return YYParser.Lexer.SSH_ACCESS_START;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        SSHAccessStartRecord record = new SSHAccessStartRecord();
        return record;
    }

    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSymbol() {
        return "SSH_ACCESS_START";
    }

}
