/*
 * Turns the CIM module's 'Creating IPProtocolEndpoint' header into a record that carries the
 * endpoint's SLP address. The header pattern captures the queried address, the endpoint address
 * and the port, but parse does not use those groups. Instead it matches the third body line
 * against slpIPPattern and keeps only the address from it, as slp-ip-address.
 */
package com.ibm.ddf.norvovan.discovery.records.slp;

import com.ibm.ddf.norvovan.NorvoVanRecordException;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SLPCIMCreatingIPPE extends Record {


	private static Pattern pattern = 
		Pattern.compile("com.ibm.usmi.systems.discovery.cim.CIMDiscoveryModule\\$SLPQueueElement.addIPPEInstancesToCollection\\(\\) Queried IP address: " +
				"([\\d\\.]+) Creating IPProtocolEndpoint for \"([\\d\\.]+)\" using port \"([\\d]+)\"");

	/**
	 * Captures the endpoint address in group 1 and the port in group 2; only group 1 is stored.
	 */
	private static Pattern slpIPPattern =
		Pattern.compile(" Creating IPProtocolEndpoint for \"([\\d\\.]+)\" using port \"([\\d]+)\"");
	
	public SLPCIMCreatingIPPE() {
	
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.addIPPEInstancesToCollection()");
	}
	
	@Override
	public int getSymbolId() {
		// Evaluates to 294.
		return 1134 - 840;
	}

	@Override
	public Pattern getPattern() {	
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		SLPCIMCreatingIPPE record = new SLPCIMCreatingIPPE();
		
		
		Matcher matcher = slpIPPattern.matcher(body.get(2));
		if (!matcher.matches()) {
			throw new NorvoVanRecordException ("no match on pattern");
		}
		String slpIPString = matcher.group(1);		
		record.setAttribute(new Attribute("slp-ip-address", slpIPString));
	
		return record;
	}

	@Override
	public void accept(RecordVisitor visitor) {
		visitor.visit(this);

	}

	@Override
	public String getSymbol() {
		return "CIM_START_CREATE_IP_PROT";
	}

}
