/*
 * Recognises the Windows discovery message containing the literal text "OS Type: 1" and produces
 * an attribute-free record tagged with the execute method.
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
 * OS Type: 1"
 */
public class DCOMDiscoveryResponseRcvOSUnknownRecord extends Record {

	/**
	 * Only the exact text "OS Type: 1" is matched. Any other OS Type value falls outside this
	 * record.
	 */
	private static Pattern pattern = Pattern.compile("OS Type: 1");

	public DCOMDiscoveryResponseRcvOSUnknownRecord() {
		setMethod("com.ibm.usmi.systems.discovery.windows.WindowsDiscoveryModule$DiscoveryQueueElement.execute()");
	}

	@Override
	public int getSymbolId() {
		return 268;
	}

	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * Ignores both arguments. The record kind itself carries the only information.
	 */
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		DCOMDiscoveryResponseRcvOSUnknownRecord record =
			new DCOMDiscoveryResponseRcvOSUnknownRecord();
		
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "DCOM_DISC_RSP_OS_UNK";
	}	
}
