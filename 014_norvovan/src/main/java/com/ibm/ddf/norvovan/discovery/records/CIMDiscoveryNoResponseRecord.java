/*
 * Record type for the SLP query line reporting that no platform-agent services were located at an
 * address. getPattern returns the full-line pattern. parse only confirms that the body's second
 * element is the address phrase and returns a record without attributes.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

//[9/20/10 10:52:42:735 PDT] 000000b2 SLPDiscoveryQu < 
//DEBUGLOG::DIS000026 com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run() Queried IP address: 203.0.113.3 SLP service type(s): [service:management-software.IBM:platform-agent] No services were located for service type(s) 
public class CIMDiscoveryNoResponseRecord extends Record
{

	/**
	 * Differs from the CAS counterpart only in the platform-agent service type, whose hyphen is
	 * escaped. Group 1 captures the queried address.
	 */
	private static Pattern pattern = Pattern
	    .compile("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run\\(\\) Queried IP address: ([\\d\\.]+) SLP service type\\(s\\): \\[service:management\\-software.IBM:platform\\-agent\\] No services were located for service type\\(s\\)");

	/**
	 * The whole element must match: a leading space, "Queried IP address: " and only digits and
	 * dots after it.
	 */
	private static Pattern ipPattern = Pattern
	    .compile(" Queried IP address: ([\\d\\.]+)");

	public CIMDiscoveryNoResponseRecord()
	{
		super();
		this.setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run()");
	}

	@Override
	public int getSymbolId()
	{
		return YYParser.CIM_DISC_NO_SLP_RSP;
	}

	@Override
	public Pattern getPattern()
	{
		return pattern;
	}

	/**
	 * Needs at least two elements in body, because get(1) otherwise throws
	 * IndexOutOfBoundsException. body is left unchanged, and a non-matching element raises
	 * NorvoVanRecordException. The address is validated but not stored.
	 */
	@Override
	public Record parse(LinkedList<String> body, Matcher match) throws Exception
	{
		CIMDiscoveryNoResponseRecord r = new CIMDiscoveryNoResponseRecord();

		Matcher m = ipPattern.matcher(body.get(1));
		if (!m.matches())
		{
			throw new NorvoVanRecordException("no match on pattern");
		}

		return r;
	}

	@Override
	public void accept(RecordVisitor visitor)
	{
		visitor.visit(this);
	}

	@Override
	public String getSymbol()
	{
		return "CIM_DISC_NO_SLP_RSP";
	}

}
