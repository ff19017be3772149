/*
 * Records that an IP address and port pair was not reachable, so no endpoint was created. parse
 * takes the address and the port from the header matcher's groups and returns a new record with
 * both as attributes. It also keeps the port in a field, which getPort returns.
 */
package com.ibm.ddf.norvovan.discovery.records.slp;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SLPCIMNotReachableRecord extends Record {


	/**
	 * Stays null on any instance not produced by parse, such as one built with the public
	 * constructor.
	 */
	private String port = null;
	private static Pattern pattern = 
		Pattern.compile(".*Not reachable at IP \"([\\d\\.]+)\" port \"(\\d+)\" combo, Not creating IPPE");
	
	public SLPCIMNotReachableRecord() {
	
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.addIPPEInstancesToCollection()");
	}
	
	public String getPort() {
		return port;
	}
	
	
	@Override
	public int getSymbolId() {
		// Evaluates to 295.
		return 1135 - 840;
	}

	@Override
	public Pattern getPattern() {	
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		SLPCIMNotReachableRecord record = new SLPCIMNotReachableRecord();
		
		String slpIPString = match.group(1);		
		record.setAttribute(new Attribute("slp-ip-address", slpIPString));
		record.port = match.group(2);		
		record.setAttribute(new Attribute("slp-port", record.port));
	
		return record;
	}

	@Override
	public void accept(RecordVisitor visitor) {
		visitor.visit(this);

	}

	@Override
	public String getSymbol() {
		return "CIM_NOT_REACH";
	}

}
