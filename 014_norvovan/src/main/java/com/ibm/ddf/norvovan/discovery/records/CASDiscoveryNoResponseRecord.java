/*
 * Record type for the SLP query line reporting that no services of the usma type were located at a
 * queried address. getPattern exposes the full-line pattern. parse only checks the body's second
 * element against a shorter address pattern and stores no attributes, so the address is not kept
 * on the record.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

//[9/20/10 10:52:42:359 PDT] 00000071 SLPDiscoveryQu < 
//DEBUGLOG::DIS000026 com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run() Queried IP address: 203.0.113.49 SLP service type(s): [service:management-software.IBM:usma] No services were located for service type(s) 
public class CASDiscoveryNoResponseRecord extends Record
{
	/**
	 * Group 1 captures the queried address as digits and dots. The text must continue with the
	 * usma service type and the "No services were located" phrase.
	 */
	private static Pattern pattern = Pattern
	    .compile("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run\\(\\) Queried IP address: ([\\d\\.]+) SLP service type\\(s\\): \\[service:management\\-software.IBM:usma\\] No services were located for service type\\(s\\)");

	/**
	 * matches() requires the whole element to fit, including the leading space, so the element
	 * must be exactly the address phrase with nothing after the address.
	 */
	private static Pattern ipPattern = Pattern
	    .compile(" Queried IP address: ([\\d\\.]+)");

	public CASDiscoveryNoResponseRecord()
	{
		super();

		this.setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run()");
	}

	@Override
	public int getSymbolId()
	{
		return YYParser.CAS_DISC_NO_SLP_RSP;
	}

	@Override
	public Pattern getPattern()
	{
		return pattern;
	}

	/**
	 * Needs at least two body elements, because get(1) on a shorter list throws
	 * IndexOutOfBoundsException. body is read but not changed, and a mismatch throws
	 * NorvoVanRecordException.
	 */
	@Override
	public Record parse(LinkedList<String> body, Matcher match) throws Exception
	{
		CASDiscoveryNoResponseRecord r = new CASDiscoveryNoResponseRecord();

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
		return "CAS_DISC_NO_SLP_RSP";
	}

}
