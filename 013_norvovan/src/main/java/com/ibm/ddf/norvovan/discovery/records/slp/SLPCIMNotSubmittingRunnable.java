/*
 * Records that SLP is not enabled at an address, so no runnable is submitted for the CIM discovery
 * module. parse copies the address from group 1 of the header matcher into the ip-address
 * attribute of a new record, without reading the body.
 */
package com.ibm.ddf.norvovan.discovery.records.slp;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SLPCIMNotSubmittingRunnable extends Record {


	private static Pattern pattern = 
		Pattern.compile("SLP is NOT enabled at ([\\d\\.]+), NOT submitting runnable for com.ibm.usmi.systems.discovery.cim.CIMDiscoveryModule");

	
	public SLPCIMNotSubmittingRunnable() {
	
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.dependentRunnableComplete()");
	}
	
	@Override
	public int getSymbolId() {
		// Evaluates to 285.
		return 1117 - 832;
	}

	@Override
	public Pattern getPattern() {	
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		SLPCIMNotSubmittingRunnable record = new SLPCIMNotSubmittingRunnable();	
		// match must already have matched pattern; otherwise group(1) throws
		// IllegalStateException.
		String ipString = match.group(1);
		record.setAttribute(new Attribute("ip-address", ipString));
	
		return record;
	}

	@Override
	public void accept(RecordVisitor visitor) {
		visitor.visit(this);

	}

	@Override
	public String getSymbol() {
		return "CIM_NOT_SUBMIT";
	}

}
