/*
 * Recognises the Windows discovery connect-success message and produces an attribute-free record
 * tagged with the execute method.
 */
package com.ibm.ddf.norvovan.discovery.records.dcom;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

/**
 * Stores data from the following log info:
 * 
 * "com.ibm.usmi.systems.discovery.windows.WindowsDiscoveryModule$DiscoveryQueueElement.execute() 
 * Windows protocol connect success"
 */
public class DCOMDiscoveryResponseRcvRecord extends Record {

	/**
	 * A literal with no wildcards or groups, so nothing is captured from the message.
	 */
	private static Pattern pattern = 
		Pattern.compile("Windows protocol connect success");

	public DCOMDiscoveryResponseRcvRecord() {
		setMethod("com.ibm.usmi.systems.discovery.windows.WindowsDiscoveryModule$DiscoveryQueueElement.execute()");
	}

	@Override
	public int getSymbolId() {
		return 267;
	}

	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * Returns a new record without reading body or match.
	 */
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		DCOMDiscoveryResponseRcvRecord record =
			new DCOMDiscoveryResponseRcvRecord();
		
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "DCOM_DISC_RSP_RCV";
	}	
}
