/*
 * Marks the CIM module's log header announcing that it is creating the relationship in which an
 * operating system hosts an IP protocol endpoint. Matching the header is all this record needs.
 * parse reads neither the body nor the matcher and always returns a new record with no attributes.
 */
package com.ibm.ddf.norvovan.discovery.records.slp;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SLPCIMCreatingOSHostsIPRel extends Record {

	private static Pattern pattern = 
		Pattern.compile("com.ibm.usmi.systems.discovery.cim.CIMDiscoveryModule\\$SLPQueueElement.addIPPEInstancesToCollection\\(\\) Queried IP address: " +
				"([\\d\\.]+) Creating relationship OperatingSystem hosts IPProtocolEndpoint");

	public SLPCIMCreatingOSHostsIPRel() {
	
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.addIPPEInstancesToCollection()");
	}
	
	@Override
	public int getSymbolId() {
		// Evaluates to 296.
		return 1136 - 840;
	}

	@Override
	public Pattern getPattern() {	
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		SLPCIMCreatingOSHostsIPRel record = new SLPCIMCreatingOSHostsIPRel();
		

		return record;
	}

	@Override
	public void accept(RecordVisitor visitor) {
		visitor.visit(this);

	}

	@Override
	public String getSymbol() {
		return "CIM_CREATE_OS_IP_REL";
	}

}
