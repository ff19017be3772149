/*
 * Marks a "Not reachable at IP" log entry as a record for the CIM_NOT_REACH token, one with no
 * attributes and no check of the body.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class CIMNotReachableRecord extends Record
{
	/**
	 * The leading and trailing .* let the phrase sit anywhere in the line.
	 */
	private static Pattern pattern = Pattern.compile(".*Not reachable at IP.*");
	public CIMNotReachableRecord() {
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.addIPPEInstancesToCollection()");
	}

	@Override
	public int getSymbolId() {
		return YYParser.CIM_NOT_REACH;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		// The body is neither read nor consumed here, so the list reaches the caller unchanged.
		CIMNotReachableRecord record = new CIMNotReachableRecord();
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "CIM_NOT_REACH";
	}
}
