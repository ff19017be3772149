/*
 * Models the log line in which a WBEM lookup reports SERVICE NOT FOUND for a queried address. The
 * resulting record carries only the constructor's method label and the CIM_NO_WBEM symbol.
 */
package com.ibm.ddf.norvovan.discovery.records.slp.wbem;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SLPCIMNoWbem extends Record {
	private static Pattern pattern = Pattern.compile("com.ibm.usmi.services.discovery.slp.wbem.WBEMDiscoveryQueueElement.locateWbemService\\(\\) Queried IP address: ([\\d\\.]+) SERVICE NOT FOUND -- service type service:wbem");
	
	public SLPCIMNoWbem() {
		setMethod("com.ibm.usmi.services.discovery.slp.wbem.WBEMDiscoveryQueueElement.locateWbemService()");
	}
	
	@Override
	public int getSymbolId() {
		return 293;
	}

	@Override
	public Pattern getPattern() {
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		// Neither body nor match is read, so the address captured by group 1 of the pattern is not
		// kept, and every parsed record is alike.
		SLPCIMNoWbem record = new SLPCIMNoWbem();
		return record;
	}

	@Override
	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String getSymbol() {
		return "CIM_NO_WBEM";
	}

}
