/*
 * Models the thread-pool completion line for the CIM discovery module as a record with the
 * completion count and the cancelled and terminating flags. It follows the same steps as the CAS
 * end record but uses the CIMDiscoveryModule prefix and its own YYParser symbol.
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

//[9/20/10 10:53:30:722 PDT] 0000008d UnicastThreadPo < 
//DEBUGLOG::ERR000140 com.ibm.sysmgmt.utils.UnicastThreadPool.afterExecute() CIMDiscoveryModule: Number complete 2, Cancelled? false, Terminating? false 
public class CIMDiscoveryEndRecord extends Record
{

	/**
	 * Group 1 holds the count digits, and groups 2 and 3 each hold the word true or false. The
	 * literal '?' characters are escaped.
	 */
	private static Pattern pattern = Pattern
	    .compile("CIMDiscoveryModule: Number complete (\\d+), Cancelled\\? (true|false), Terminating\\? (true|false)");

	public CIMDiscoveryEndRecord()
	{
		super();
		this.setMethod("com.ibm.sysmgmt.utils.UnicastThreadPool.afterExecute()");
	}

	@Override
	public int getSymbolId()
	{
		return YYParser.CIM_DISC_END;
	}

	@Override
	public Pattern getPattern()
	{
		return pattern;
	}

	/**
	 * pop consumes the first element of the caller's body and throws NoSuchElementException if
	 * body is empty. "CIMDiscoveryModule: Number complete 2, Cancelled? false, Terminating? false"
	 * yields number-complete "2", cancelled "false" and terminating "false".
	 */
	@Override
	public Record parse(LinkedList<String> body, Matcher match) throws Exception
	{
		CIMDiscoveryEndRecord r = new CIMDiscoveryEndRecord();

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
		return "CIM_DISC_END";
	}

}
