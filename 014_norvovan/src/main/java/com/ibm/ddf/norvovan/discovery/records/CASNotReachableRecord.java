/*
 * Record type for the createManageableElements line reporting an unreachable address. It carries
 * no data: parse returns an empty instance, and the pattern only has to find the phrase somewhere
 * in the line.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

//[9/20/10 10:52:42:368 PDT] 00000071 CASDiscoveryM < 
//DEBUGLOG::ERR000147 com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements() IP address not reachable, address: 203.0.113.44 
public class CASNotReachableRecord extends Record
{

	/**
	 * The wildcards at both ends let the phrase sit anywhere in the text. No group is defined, so
	 * the address after "address" is not captured.
	 */
	private static Pattern pattern = Pattern
	    .compile(".*IP address not reachable, address.*");

	public CASNotReachableRecord()
	{
		super();
		this.setMethod("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements()");
	}

	@Override
	public int getSymbolId()
	{
		return YYParser.CAS_NOT_REACH;
	}

	@Override
	public Pattern getPattern()
	{
		return pattern;
	}

	/**
	 * Ignores body entirely, so malformed or short input never fails here; the record has no
	 * attributes.
	 */
	@Override
	public Record parse(LinkedList<String> body, Matcher match) throws Exception
	{
		CASNotReachableRecord r = new CASNotReachableRecord();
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
		return "CAS_NOT_REACH";
	}

}
