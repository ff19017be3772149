/*
 * Recognises the SSH discovery module's "Execute method completed" log line and turns it into
 * token 264. SSHDiscoveryEvent requires this record as the end of every run it builds.
 */
package com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SSHExecuteCompleteRecord extends norvovan.base.Record {
	/**
	 * The trailing .* lets any text follow the completion message.
	 */
	private static Pattern pattern = Pattern
			.compile(".*com\\.ibm\\.usmi\\.systems\\.discovery\\.ssh\\.SSHDiscoveryModule.*Execute method completed.*");

	public SSHExecuteCompleteRecord() {
		setMethod("com.ibm.usmi.services.discovery.AbstractBasicDiscoveryRunnable.run()");
	}

	/**
	 * The lexer returns this id as the token kind, so it must agree with the grammar's symbol for
	 * this record.
	 */
	public int getSymbolId() {
		return 264;
	}

	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * No fields are extracted, so every match yields a new empty record.
	 */
	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		SSHExecuteCompleteRecord record = new SSHExecuteCompleteRecord();
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "SSH_DISC_END";
	}
}
