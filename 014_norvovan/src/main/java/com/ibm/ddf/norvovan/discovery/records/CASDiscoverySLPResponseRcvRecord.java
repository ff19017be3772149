/*
 * Record type for the SLP query line reporting that services of the usma type were located at a
 * queried address. getPattern supplies the full-line pattern, while parse only validates the
 * address element of body and returns a record with no attributes.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

//[9/20/10 10:52:42:358 PDT] 00000071 SLPDiscoveryQu < 
//DEBUGLOG::DIS000026 com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run() Queried IP address: 203.0.113.49 SLP service type(s): [service:management-software.IBM:usma] Total Services located: 1 
public class CASDiscoverySLPResponseRcvRecord extends Record
{

	/**
	 * The trailing ".*" accepts any text after "Total Services located:", so the service count is
	 * neither checked nor captured.
	 */
	private static Pattern pattern = Pattern
	    .compile("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run\\(\\) Queried IP address: ([\\d\\.]+) SLP service type\\(s\\): \\[service:management\\-software.IBM:usma\\] Total Services located:.*");

	/**
	 * Must match a whole body element: a leading space, the phrase, then only digits and dots up
	 * to the end.
	 */
	private static Pattern ipPattern = Pattern
	    .compile(" Queried IP address: ([\\d\\.]+)");

	public CASDiscoverySLPResponseRcvRecord()
	{
		super();
		this.setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run()");
	}

	@Override
	public int getSymbolId()
	{
		return YYParser.CAS_DISC_SLP_RSP_RCV;
	}

	@Override
	public Pattern getPattern()
	{
		return pattern;
	}

	/**
	 * Reads body.get(1), so body needs at least two elements and is left unchanged. If that
	 * element is not exactly the address phrase, NorvoVanRecordException is thrown.
	 */
	@Override
	public Record parse(LinkedList<String> body, Matcher match) throws Exception
	{
		CASDiscoverySLPResponseRcvRecord r = new CASDiscoverySLPResponseRcvRecord();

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
		return "CAS_DISC_SLP_RSP_RCV";
	}

}
