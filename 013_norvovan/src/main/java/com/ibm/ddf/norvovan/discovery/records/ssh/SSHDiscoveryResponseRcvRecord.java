/*
 * Marks a successful SSH connect. The fixed pattern captures nothing, so parse returns a new
 * record with no attributes, symbol SSH_DISC_RSP_RCV and the execute() method label.
 */
package com.ibm.ddf.norvovan.discovery.records.ssh;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SSHDiscoveryResponseRcvRecord extends Record {
	private static Pattern pattern = Pattern.compile("SSH protocol connect success");

	public SSHDiscoveryResponseRcvRecord() {
		setMethod("com.ibm.usmi.systems.discovery.ssh.SSHDiscoveryModule$DiscoveryQueueElement.execute()");
	}
	
	@Override
	public int getSymbolId() {
		return 260;
	}

	@Override
	public Pattern getPattern() {
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		SSHDiscoveryResponseRcvRecord record = new SSHDiscoveryResponseRcvRecord();
		return record;
	}

	/**
	 * Hands this record to the visitor; Java chooses the visit overload from the static type
	 * SSHDiscoveryResponseRcvRecord.
	 */
	@Override
	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String getSymbol() {
		return "SSH_DISC_RSP_RCV";
	}
}
