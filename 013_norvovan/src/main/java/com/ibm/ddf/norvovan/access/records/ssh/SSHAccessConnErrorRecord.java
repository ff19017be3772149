/*
 * Describes the record logged when an SSH access request hits a connection exception. Matching
 * text becomes a record that the parser sees as the SSH_ACCESS_CONN_ERROR token. parse returns a
 * fresh record without captured fields.
 */
package com.ibm.ddf.norvovan.access.records.ssh;

import com.ibm.ddf.norvovan.access.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SSHAccessConnErrorRecord extends Record {
    /**
     * Shares its prefix with the authorization-error pattern and differs only in the word
     * "connection"; the escaped dot and colon match literally.
     */
    private static Pattern pattern = Pattern.compile("TierModuleSSH\\.requestAccess\\: SSH connection exception.*"); 
            
    public SSHAccessConnErrorRecord() {
        setMethod("com.ibm.usmi.systems.accesspoint.ssh.SSHServiceAccessPoint.requestAccess()");
    }

    @Override
    public int getSymbolId() {
        return YYParser.Lexer.SSH_ACCESS_CONN_ERROR;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        SSHAccessConnErrorRecord record = new SSHAccessConnErrorRecord();
        return record;
    }

    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSymbol() {
        return "SSH_ACCESS_CONN_ERROR";
    }

}
