/*
 * Describes the record logged when an SSH access request hits an authorization exception. Matching
 * text becomes a record that the parser sees as the SSH_ACCESS_AUTH_ERROR token. parse returns a
 * fresh record without captured fields.
 */
package com.ibm.ddf.norvovan.access.records.ssh;

import com.ibm.ddf.norvovan.access.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SSHAccessAuthErrorRecord extends Record {
    /**
     * The dot is escaped so that it matches only a literal dot; the escaped colon matches a plain
     * colon. Any text may follow "exception".
     */
    private static Pattern pattern = Pattern.compile("TierModuleSSH\\.requestAccess\\: SSH authorization exception.*"); 
            
    public SSHAccessAuthErrorRecord() {
        setMethod("com.ibm.usmi.systems.accesspoint.ssh.SSHServiceAccessPoint.requestAccess()");
    }

    @Override
    public int getSymbolId() {
        return YYParser.Lexer.SSH_ACCESS_AUTH_ERROR;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        SSHAccessAuthErrorRecord record = new SSHAccessAuthErrorRecord();
        return record;
    }

    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSymbol() {
        return "SSH_ACCESS_AUTH_ERROR";
    }

}
