/*
 * Describes the createManageableElements log line announcing an IP protocol endpoint for a queried
 * address as a record type. The static pattern gives the line's text, the symbol methods name it
 * for YYParser, and parse produces a fresh instance.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

//[9/20/10 10:52:42:343 PDT] 00000071 CASDiscoveryM < 
//DEBUGLOG::DIS00005D com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements() Queried IP address: 203.0.113.49 Creating IPProtocolEndpoint 
public class CASCreatingIPProtRecord extends Record
{

	/**
	 * Group 1 captures the queried address as a run of digits and dots. The '$' and the
	 * parentheses are escaped because they are literal text in the line.
	 */
	private static Pattern pattern = Pattern
	    .compile("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule\\$SLPQueueElement.createManageableElements\\(\\) Queried IP address: ([\\d\\.]+) Creating IPProtocolEndpoint");

	public CASCreatingIPProtRecord()
	{
		super();
		this.setMethod("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements()");
	}

	@Override
	public int getSymbolId()
	{
		return YYParser.CAS_CREATING_IPPROT;
	}

	@Override
	public Pattern getPattern()
	{
		return pattern;
	}

	/**
	 * Builds a bare record without reading body, so no address attribute is set and the caller's
	 * list is left as it was.
	 */
	@Override
	public Record parse(LinkedList<String> body, Matcher match) throws Exception
	{
		CASCreatingIPProtRecord r = new CASCreatingIPProtRecord();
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
		return "CAS_CREATING_IPPROT";
	}

}
