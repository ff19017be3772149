/*
 * Describes the record logged when the SSH access point reports that it is not privileged.
 * Matching text becomes a record that the parser sees as the SSH_ACCESS_NOT_PRIVILEDGED token.
 * parse returns a fresh record without captured fields.
 */
package com.ibm.ddf.norvovan.access.records.ssh;

import com.ibm.ddf.norvovan.access.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SSHAccessNotPriviledgedRecord extends Record {
    /**
     * The pattern has no wildcards, so the text must be exactly this phrase, with the escaped dot
     * and colon matched literally.
     */
    private static Pattern pattern = Pattern.compile("SSHServiceAccessPoint\\.isPrivileged\\: false"); 

    public SSHAccessNotPriviledgedRecord() {
        // Unlike the other SSH records here, this one is tied to getProperties rather than
        // requestAccess.
        setMethod("com.ibm.usmi.systems.accesspoint.ssh.SSHServiceAccessPoint.getProperties()");
    }

    @Override
    public int getSymbolId() {
        return YYParser.Lexer.SSH_ACCESS_NOT_PRIVILEDGED;
    }

    @Override
    public Pattern getPattern() {
        return pattern;
    }

    @Override
    public Record parse(LinkedList<String> body, Matcher match) throws Exception {
        SSHAccessNotPriviledgedRecord record = new SSHAccessNotPriviledgedRecord();
        return record;
    }

    @Override
    public void accept(RecordVisitor visitor) {
        visitor.visit(this);
    }

    @Override
    public String getSymbol() {
        return "SSH_ACCESS_NOT_PRIVILEDGED";
    }

}
