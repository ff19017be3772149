/*
 * Turns the log entry where the CIM discovery module creates an IPProtocolEndpoint into a record
 * carrying the endpoint's address. parse reads that address from the third body line into a new
 * instance. The token methods tie the record to YYParser, and accept hands it to a visitor.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class CIMStartCreateIPProtRecord extends Record
{
	/*
	 * This does not capture the full 3 lines
	 */
	private static Pattern pattern = Pattern.compile("com.ibm.usmi.systems.discovery.cim.CIMDiscoveryModule\\$SLPQueueElement.addIPPEInstancesToCollection\\(\\) Queried IP address: ([\\d\\.]+) Creating IPProtocolEndpoint for \"([\\d\\.]+)\" using port \"([\\d]+)\"");
	/**
	 * This must match the whole third line: a leading space, then the quoted address and the
	 * quoted port. For example, port "42" fills group 2, while the dotted run inside the first
	 * quotes fills group 1.
	 */
	private static Pattern slpIPPattern = Pattern.compile(" Creating IPProtocolEndpoint for \"([\\d\\.]+)\" using port \"([\\d]+)\"");

	public CIMStartCreateIPProtRecord() {
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.addIPPEInstancesToCollection()");
	}

	@Override
	public int getSymbolId() {
		return YYParser.CIM_START_CREATE_IP_PROT;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		CIMStartCreateIPProtRecord record = new CIMStartCreateIPProtRecord();
		// get(2) leaves the body intact but needs at least three lines, or it throws
		// IndexOutOfBoundsException; group 1, the quoted address, is stored as slp-ip-address.
		Matcher matcher = slpIPPattern.matcher(body.get(2));
		if (!matcher.matches())
		{
			throw new NorvoVanRecordException("no match on pattern");
		}
		String slpIPString = matcher.group(1);
		record.setAttribute(new Attribute("slp-ip-address", slpIPString));
		
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "CIM_START_CREATE_IP_PROT";
	}
}
