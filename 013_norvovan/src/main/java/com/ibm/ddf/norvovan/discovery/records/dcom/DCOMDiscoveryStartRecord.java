/*
 * Recognises the Windows discovery message that starts running a queue element, and records the
 * element's address as attribute ip-address. The same pattern both identifies the message and
 * extracts the address in parse.
 */
package com.ibm.ddf.norvovan.discovery.records.dcom;

import com.ibm.ddf.norvovan.NorvoVanRecordException;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

/**
 * Stores data from the following log info:
 * 
 * "com.ibm.usmi.systems.discovery.windows.WindowsDiscoveryModule$DiscoveryQueueElement.execute()
 * Running queue element [ip-address]"
 */
public class DCOMDiscoveryStartRecord extends Record {

	/**
	 * Group 1 is the address, the run of digits and dots after the fixed phrase.
	 */
	private static Pattern pattern = 
		Pattern.compile("Running queue element ([\\d\\.]+)");

	public DCOMDiscoveryStartRecord() {
		setMethod("com.ibm.usmi.systems.discovery.windows.WindowsDiscoveryModule$DiscoveryQueueElement.execute()");
	}

	@Override
	public int getSymbolId() {
		return 265;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		DCOMDiscoveryStartRecord record =
			new DCOMDiscoveryStartRecord();
		
		// pop removes the first body line from the caller's list, so later readers of body no
		// longer see it. An empty list makes pop throw NoSuchElementException.
		Matcher matcher = pattern.matcher(body.pop());

		if (!matcher.matches()) {
			throw new NorvoVanRecordException("no match on pattern");
		}

		String ipString = matcher.group(1);
		
		record.setAttribute(new Attribute("ip-address", ipString));
		
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "DCOM_DISC_START";
	}	
}
