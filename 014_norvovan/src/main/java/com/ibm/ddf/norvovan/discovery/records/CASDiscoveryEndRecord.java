/*
 * Models the thread-pool completion line for the CAS discovery module as a record holding the
 * completion count and the cancelled and terminating flags. parse matches the first body element
 * against the same pattern that getPattern returns and copies its three groups into attributes.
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

//[9/20/10 10:52:42:371 PDT] 00000071 UnicastThreadPo < 
//DEBUGLOG::ERR000140 com.ibm.sysmgmt.utils.UnicastThreadPool.afterExecute() CASDiscoveryModule: Number complete 128, Cancelled? false, Terminating? false 
public class CASDiscoveryEndRecord extends Record
{

	/**
	 * Group 1 is the completion count in digits, and groups 2 and 3 are the literal words true or
	 * false. Each '?' is escaped because it is literal text.
	 */
	private static Pattern pattern = Pattern
	    .compile("CASDiscoveryModule: Number complete (\\d+), Cancelled\\? (true|false), Terminating\\? (true|false)");

	public CASDiscoveryEndRecord()
	{
		super();
		this.setMethod("com.ibm.sysmgmt.utils.UnicastThreadPool.afterExecute()");
	}

	@Override
	public int getSymbolId()
	{
		return YYParser.CAS_DISC_END;
	}

	@Override
	public Pattern getPattern()
	{
		return pattern;
	}

	/**
	 * pop removes the first element, so the caller's list shrinks, and an empty list throws
	 * NoSuchElementException. Given "CASDiscoveryModule: Number complete 128, Cancelled? false,
	 * Terminating? false", it sets number-complete "128", cancelled "false" and terminating
	 * "false", all kept as strings.
	 */
	@Override
	public Record parse(LinkedList<String> body, Matcher match) throws Exception
	{

		CASDiscoveryEndRecord r = new CASDiscoveryEndRecord();
		Matcher m = pattern.matcher(body.pop());
		if (m.matches())
		{
			r.setAttribute(new Attribute("number-complete", m.group(1)));
			r.setAttribute(new Attribute("cancelled", m.group(2)));
			r.setAttribute(new Attribute("terminating", m.group(3)));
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
		return "CAS_DISC_END";
	}

}
