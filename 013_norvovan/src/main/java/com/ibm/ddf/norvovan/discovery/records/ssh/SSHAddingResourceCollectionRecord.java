/*
 * Recognises the "Adding resource collection" message and yields a record with symbol
 * SSH_ADD_RES_COLL. The record has no attributes, only the method label its constructor sets.
 */
package com.ibm.ddf.norvovan.discovery.records.ssh;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SSHAddingResourceCollectionRecord extends Record {
	private static Pattern pattern = Pattern.compile("Adding resource collection");
	
	public SSHAddingResourceCollectionRecord() {
		setMethod("com.ibm.usmi.systems.discovery.ssh.SSHDiscoveryModule$DiscoveryQueueElement.addNewResource()");
	}
	
	@Override
	public int getSymbolId() {
		return 261;
	}

	@Override
	public Pattern getPattern() {
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		// Returns a new instance rather than this, so each parse call yields a separate record;
		// neither body nor match is read.
		SSHAddingResourceCollectionRecord record = new SSHAddingResourceCollectionRecord();
		return record;
	}

	@Override
	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String getSymbol() {
		return "SSH_ADD_RES_COLL";
	}

}
