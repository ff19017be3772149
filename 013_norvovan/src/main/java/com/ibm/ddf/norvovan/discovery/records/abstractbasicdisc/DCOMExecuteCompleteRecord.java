/*
 * Recognises the "Execute method completed" log line from the Windows discovery module and turns
 * it into token 272, which marks the end of that discovery run.
 */
package com.ibm.ddf.norvovan.discovery.records.abstractbasicdisc;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class DCOMExecuteCompleteRecord extends Record {
	/**
	 * The pattern matches on the WindowsDiscoveryModule name, and the trailing .* lets any text
	 * follow the completion message.
	 */
	private static Pattern pattern = Pattern
			.compile(".*com\\.ibm\\.usmi\\.systems\\.discovery\\.windows\\.WindowsDiscoveryModule.*Execute method completed.*");

	public DCOMExecuteCompleteRecord() {
		setMethod("com.ibm.usmi.services.discovery.AbstractBasicDiscoveryRunnable.run()");
	}

	/**
	 * The lexer returns this id as the token kind, so it must agree with the grammar's symbol for
	 * this record.
	 */
	public int getSymbolId() {
		return 272;
	}

	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * No fields are extracted, so every match yields a new empty record.
	 */
	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		DCOMExecuteCompleteRecord record = new DCOMExecuteCompleteRecord();
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "DCOM_DISC_END";
	}
}
