/*
 * Recognises the SSH discovery module's log line reporting that a collection commit was deferred
 * because preventing modules exist. It becomes token 263, which SSHDiscoveryEvent stores as its
 * defer step.
 */
package com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SSHDeferCommitResourceCollectionRecord extends Record {
	/**
	 * There is no trailing .*, so under a full-string match the line must end with the deferring
	 * text. The SSH integrating and execute-complete patterns, by contrast, allow text after their
	 * message.
	 */
	private static Pattern pattern = Pattern
			.compile(".*com\\.ibm\\.usmi\\.systems\\.discovery\\.ssh\\.SSHDiscoveryModule.*preventing modules exist, deferring collection commit");

	public SSHDeferCommitResourceCollectionRecord() {
		setMethod("com.ibm.usmi.services.discovery.AbstractBasicDiscoveryRunnable.addResourceCollection()");
	}

	/**
	 * The lexer returns this id as the token kind, so it must agree with the grammar's symbol for
	 * this record.
	 */
	public int getSymbolId() {
		return 263;
	}

	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * body and match are ignored because the record carries no fields, so each match returns a new
	 * empty instance.
	 */
	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		SSHDeferCommitResourceCollectionRecord record = new SSHDeferCommitResourceCollectionRecord();
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "SSH_DEFER_RES_COLL";
	}
}
