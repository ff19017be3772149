/*
 * Record type for the createManageableElements line "Adding resource collection" for a queried
 * address. parse reads the address from the body's second element and records it as ip-address on
 * a fresh instance, following the same steps as the start record.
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

//[9/20/10 10:52:42:368 PDT] 00000071 CASDiscoveryM < 
//DEBUGLOG::DIS00005D com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements() Queried IP address: 203.0.113.49 Adding resource collection 
public class CASDiscoveryUpdateCollectionRecord extends Record
{

	/**
	 * Group 1 is the queried address. The '$' in the nested class name and the parentheses are
	 * escaped so they match literally.
	 */
	private static Pattern pattern = Pattern
	    .compile("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule\\$SLPQueueElement.createManageableElements\\(\\) Queried IP address: ([\\d\\.]+) Adding resource collection");

	/**
	 * matches() ties this to an entire body element, so the element cannot hold anything beyond
	 * the leading space, the phrase and the address.
	 */
	private static Pattern ipPattern = Pattern
	    .compile(" Queried IP address: ([\\d\\.]+)");

	public CASDiscoveryUpdateCollectionRecord()
	{
		super();
		this.setMethod("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements()");
	}

	@Override
	public int getSymbolId()
	{
		return YYParser.CAS_DISC_UPD_COLL;
	}

	@Override
	public Pattern getPattern()
	{
		return pattern;
	}

	/**
	 * Throws IndexOutOfBoundsException when body has fewer than two elements and
	 * NorvoVanRecordException when element 1 does not fit. On success the only attribute is
	 * ip-address, as a string of digits and dots.
	 */
	@Override
	public Record parse(LinkedList<String> body, Matcher match) throws Exception
	{
		CASDiscoveryUpdateCollectionRecord r = new CASDiscoveryUpdateCollectionRecord();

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
		return "CAS_DISC_UPD_COLL";
	}

}
