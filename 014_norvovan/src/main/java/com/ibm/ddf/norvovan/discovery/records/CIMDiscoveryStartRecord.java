/*
 * Turns the log entry where an SLP discovery queue element starts querying an address into a
 * record holding that address. getSymbolId and getSymbol tie the record to a YYParser token, and
 * parse builds a fresh instance from the entry's body lines. accept then dispatches that instance
 * to a visitor.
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

public class CIMDiscoveryStartRecord extends Record
{
	// Does not log the full body of the record, be sure to read the first several lines
	private static Pattern pattern = Pattern.compile("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run\\(\\) Queried IP address: ([\\d\\.]+) SLP service type\\(s\\): \\[service:management\\-software.IBM:platform\\-agent\\] Running queue element");
	/**
	 * parse applies this to one body line, and matches() needs the whole line to fit: it must
	 * start with the space, then the label, and end right after the run of digits and dots that
	 * group 1 captures.
	 */
	private static Pattern ipPattern = Pattern.compile(" Queried IP address: ([\\d\\.]+)");

	public CIMDiscoveryStartRecord() {
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run()");
	}

	@Override
	public int getSymbolId() {
		return YYParser.CIM_DISC_START;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		CIMDiscoveryStartRecord record = new CIMDiscoveryStartRecord();
		// get(1) reads the second line without removing it, and a body shorter than two lines
		// throws IndexOutOfBoundsException.
		Matcher matcher = ipPattern.matcher(body.get(1));
		if (!matcher.matches())
		{
			throw new NorvoVanRecordException("no match on pattern");
		}
		String ipString = matcher.group(1);
		record.setAttribute(new Attribute("ip-address", ipString));
		
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "CIM_DISC_START";
	}
}
