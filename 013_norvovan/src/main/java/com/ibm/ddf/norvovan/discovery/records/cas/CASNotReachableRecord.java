/*
 * Recognises the CAS message that reports an address as not reachable. Parse copies the captured
 * address into both the casIPAddress field and the attribute slp-ip-address of a new record.
 */
package com.ibm.ddf.norvovan.discovery.records.cas;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

/**
 * Stores data from the following log info:
 * "com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements()
 * IP address not reachable, address = [slp-ip-address]"
 */
public class CASNotReachableRecord extends Record {

	/**
	 * The leading .* lets any text precede the fixed phrase. Group 1 is the run of digits and dots
	 * at the end.
	 */
	private static Pattern pattern = 
		Pattern.compile(".*IP address not reachable, address = ([\\d\\.]+)");
	
	/**
	 * Null on any instance not built by parse, so getIPAddress on the prototype returns null.
	 */
	private String casIPAddress;

	public CASNotReachableRecord() {
		setMethod("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements()");
	}

	public String getIPAddress() {
		return casIPAddress;
	}

	@Override 
	public int getSymbolId() {
		return 283;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		CASNotReachableRecord record =
			new CASNotReachableRecord();
		
		record.casIPAddress = match.group(1);
		
		record.setAttribute(new Attribute("slp-ip-address", record.casIPAddress));
		
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "CAS_NOT_REACH";
	}

}
