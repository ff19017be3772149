/*
 * Describes the record logged when SSH access is refused as not allowed. Matching text becomes a
 * record that the parser sees as the SSH_ACCESS_NOT_ALLOWED token. parse returns a fresh record
 * without captured fields.
 */
package com.ibm.ddf.norvovan.access.records.ssh;

import com.ibm.ddf.norvovan.access.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SSHAccessNotAllowedRecord extends Record {
    /**
     * The leading .* accepts any prefix, but nothing may follow "allowed" when the whole text must
     * match.
     */
    private static Pattern pattern = Pattern.compile(".*SSH not allowed"); 
            
    public SSHAccessNotAllowedRecord() {
        setMethod("com.ibm.usmi.systems.accesspoint.ssh.SSHServiceAccessPoint.requestAccess()");
    }

    @Override
    public int getSymbolId() {
        return YYParser.Lexer.SSH_ACCESS_NOT_ALLOWED;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        SSHAccessNotAllowedRecord record = new SSHAccessNotAllowedRecord();
        return record;
    }

    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSymbol() {
        return "SSH_ACCESS_NOT_ALLOWED";
    }

}
