/*
 * Record type for the createManageableElements error line about integrating resources into the
 * model. A single pattern serves both getPattern and the check inside parse, and the resulting
 * record carries no attributes.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

//[9/20/10 10:52:42:368 PDT] 00000071 CASDiscoveryM < 
//DEBUGLOG::ERR000140 com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements() Exception integrating resources into CIM model for service at 203.0.113.49 
public class CASDiscoveryUpdateErrorRecord extends Record
{

	/**
	 * Not anchored to the method name: any text that starts with "Exception integrating resources"
	 * fits, and ".*" takes the rest, including the address.
	 */
	private static Pattern pattern = Pattern
	    .compile("Exception integrating resources.*");

	public CASDiscoveryUpdateErrorRecord()
	{
		super();
		this.setMethod("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements()");
	}

	@Override
	public int getSymbolId()
	{
		return YYParser.CAS_DISC_UPD_ERR;
	}

	@Override
	public Pattern getPattern()
	{
		return pattern;
	}

	/**
	 * Checks body.get(1) against the same pattern, so that element must begin with the exception
	 * phrase. On success nothing is extracted; on a mismatch NorvoVanRecordException is thrown.
	 */
	@Override
	public Record parse(LinkedList<String> body, Matcher match) throws Exception
	{
		CASDiscoveryUpdateErrorRecord r = new CASDiscoveryUpdateErrorRecord();

		Matcher m = pattern.matcher(body.get(1));
		if (m.matches())
		{
			// nothing todo
		}
		else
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
		return "CAS_DISC_UPD_ERR";
	}

}
