/*
 * Record type for the createManageableElements line that names a queried address and then a second
 * IP address. parse keeps only the second address, taken from the third body element, as the
 * slp-ip-address attribute.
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

// [9/20/10 10:52:42:365 PDT] 00000071 CASDiscoveryM < 
// DEBUGLOG::DIS00005D com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements() Queried IP address: 203.0.113.51 IP address: 203.0.113.51 
public class CASStartCreateIPProtRecord extends Record
{

	/**
	 * Two groups: group 1 is the queried address and group 2 the address that follows "IP
	 * address:". Both are runs of digits and dots.
	 */
	private static Pattern pattern = Pattern
	    .compile("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule\\$SLPQueueElement.createManageableElements\\(\\) Queried IP address: ([\\d\\.]+) IP address: ([\\d\\.]+)");

	/**
	 * Because matches() needs the element to start with a space and then "IP", an element holding
	 * " Queried IP address: ..." does not fit. Only the element with the bare " IP address: "
	 * phrase is accepted.
	 */
	private static Pattern slpIPPattern = Pattern
	    .compile(" IP address: ([\\d\\.]+)");

	public CASStartCreateIPProtRecord()
	{
		super();
		this.setMethod("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements()");
	}

	@Override
	public int getSymbolId()
	{
		return YYParser.CAS_START_CREATE_IP_PROT;
	}

	@Override
	public Pattern getPattern()
	{
		return pattern;
	}

	/**
	 * Reads body.get(2), so body needs at least three elements and is not modified. The queried
	 * address is not stored. A mismatch throws NorvoVanRecordException before any attribute is
	 * set.
	 */
	@Override
	public Record parse(LinkedList<String> body, Matcher match) throws Exception
	{
		CASStartCreateIPProtRecord r = new CASStartCreateIPProtRecord();

		String slpIP = null;

		Matcher m = slpIPPattern.matcher(body.get(2));
		if (m.matches())
		{
			slpIP = m.group(1);
		}
		else
		{
			throw new NorvoVanRecordException("no match on pattern");
		}

		r.setAttribute(new Attribute("slp-ip-address", slpIP));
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
		return "CAS_START_CREATE_IP_PROT";
	}

}
