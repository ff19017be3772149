/*
 * Recognises the Windows discovery connect-failure message and produces an attribute-free record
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
 * Windows protocol connect failure.*"
 */
public class DCOMDiscoveryNoResponseRecord extends Record {

	/**
	 * The trailing .* accepts any text after the fixed phrase, so failure details do not prevent a
	 * match.
	 */
	private static Pattern pattern = 
		Pattern.compile("Windows protocol connect failure.*");

	public DCOMDiscoveryNoResponseRecord() {
		setMethod("com.ibm.usmi.systems.discovery.windows.WindowsDiscoveryModule$DiscoveryQueueElement.execute()");
	}

	@Override
	public int getSymbolId() {
		return 266;
	}

	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * Returns a fresh record and ignores body and match, so nothing from the failure text is kept.
	 */
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		DCOMDiscoveryNoResponseRecord record =
			new DCOMDiscoveryNoResponseRecord();
		
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "DCOM_DISC_NO_RSP";
	}	
}
