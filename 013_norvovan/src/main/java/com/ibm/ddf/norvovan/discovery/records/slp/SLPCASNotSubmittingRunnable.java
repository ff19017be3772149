/*
 * Records that SLP is not enabled at an address, so no runnable is submitted for the CAS discovery
 * module. Unlike the queue-element records, parse reads the address straight from group 1 of the
 * header matcher. It therefore needs no body lines.
 */
package com.ibm.ddf.norvovan.discovery.records.slp;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SLPCASNotSubmittingRunnable extends Record {


	private static Pattern pattern = 
		Pattern.compile("SLP is NOT enabled at ([\\d\\.]+), NOT submitting runnable for com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule");

	
	public SLPCASNotSubmittingRunnable() {
	
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.dependentRunnableComplete()");
	}
	
	@Override
	public int getSymbolId() {
		// Evaluates to 273.
		return 1109 - 836;
	}

	@Override
	public Pattern getPattern() {	
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		SLPCASNotSubmittingRunnable record = new SLPCASNotSubmittingRunnable();
		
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
		return "CAS_NOT_SUBMIT";
	}

}
