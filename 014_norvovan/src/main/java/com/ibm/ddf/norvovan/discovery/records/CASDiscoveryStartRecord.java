/*
 * Record type for the SLP line that starts a usma query for an address ("Running queue element").
 * parse takes the address from the body's second element and stores it as the ip-address attribute
 * of a new instance; the instance used for matching is not altered.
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

//[9/20/10 10:52:42:356 PDT] 00000071 SLPDiscoveryQu < 
//DEBUGLOG::DIS000026 com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run() Queried IP address: 203.0.113.49 SLP service type(s): [service:management-software.IBM:usma] Running queue element 
public class CASDiscoveryStartRecord extends Record
{

	/**
	 * Group 1 captures the address. The line must end with "Running queue element", because this
	 * pattern has no trailing wildcard.
	 */
	private static Pattern pattern = Pattern
	    .compile("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run\\(\\) Queried IP address: ([\\d\\.]+) SLP service type\\(s\\): \\[service:management\\-software.IBM:usma\\] Running queue element");

	/**
	 * Whole-element match: a leading space, "Queried IP address: ", then only digits and dots.
	 */
	private static Pattern ipPattern = Pattern
	    .compile(" Queried IP address: ([\\d\\.]+)");

	public CASDiscoveryStartRecord()
	{
		super();
		this.setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run()");
	}

	@Override
	public int getSymbolId()
	{
		return YYParser.CAS_DISC_START;
	}

	@Override
	public Pattern getPattern()
	{
		return pattern;
	}

	/**
	 * Needs body.get(1) to exist and to match the address pattern; otherwise it throws
	 * IndexOutOfBoundsException or NorvoVanRecordException, and no attribute is set. For an
	 * element made of " Queried IP address: " followed by an address, ip-address gets just the
	 * digits and dots after the colon and space.
	 */
	@Override
	public Record parse(LinkedList<String> body, Matcher match) throws Exception
	{
		CASDiscoveryStartRecord r = new CASDiscoveryStartRecord();

		String ip = null;

		Matcher m = ipPattern.matcher(body.get(1));
		if (m.matches())
		{
			ip = m.group(1);
		}
		else
		{
			throw new NorvoVanRecordException("no match on pattern");
		}

		r.setAttribute(new Attribute("ip-address", ip));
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
		return "CAS_DISC_START";
	}

}
