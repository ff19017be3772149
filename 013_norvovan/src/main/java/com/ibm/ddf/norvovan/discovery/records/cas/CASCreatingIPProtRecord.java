/*
 * Recognises the CAS message that reports creating an IPProtocolEndpoint for a queried address.
 * Each parse returns a new record with no attributes.
 */
package com.ibm.ddf.norvovan.discovery.records.cas;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

/**
 * Stores data from the following log info:
 * <p>
 * "com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement
 * .createManageableElements() Queried IP address: [slp-ip-address] Creating IPProtocolEndpoint"
 */
public class CASCreatingIPProtRecord extends Record {

	/**
	 * The address group is captured here, but parse does not read it.
	 */
	private static Pattern pattern = 
		Pattern.compile("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule\\$SLPQueueElement.createManageableElements\\(\\)" +
				" Queried IP address: ([\\d\\.]+) Creating IPProtocolEndpoint");
	
	public CASCreatingIPProtRecord() {
		setMethod("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements()");
	}

	@Override
	public int getSymbolId() {
		return 284;
	}

	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * Reads neither body nor match, so the returned record carries only the method name set in its
	 * constructor.
	 */
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		CASCreatingIPProtRecord record =
			new CASCreatingIPProtRecord();
		
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "CAS_CREATING_IPPROT";
	}

}
