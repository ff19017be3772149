/*
 * Turns the log entry where the CIM discovery module adds a resource collection for a queried
 * address into a record holding that address. It reports its token through getSymbolId and
 * getSymbol, and parse builds a fresh instance from the second body line. accept dispatches that
 * instance to a visitor.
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

public class CIMDiscoveryUpdateCollectionRecord extends Record
{
	// Does not log the full body of the record, be sure to read the first several lines
	private static Pattern pattern = Pattern.compile("com.ibm.usmi.systems.discovery.cim.CIMDiscoveryModule\\$SLPQueueElement.createManageableElements\\(\\) Queried IP address: ([\\d\\.]+) Adding resource collection");
	/**
	 * matches() anchors this to the full line: a leading space, the label, then only digits and
	 * dots, so any trailing text on that line makes parse throw NorvoVanRecordException.
	 */
	private static Pattern ipPattern = Pattern.compile(" Queried IP address: ([\\d\\.]+)");

	public CIMDiscoveryUpdateCollectionRecord() {
		setMethod("com.ibm.usmi.systems.discovery.cim.CIMDiscoveryModule$SLPQueueElement.createManageableElements()");
	}

	@Override
	public int getSymbolId() {
		return YYParser.CIM_DISC_UPD_COLL;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		// The result is a new instance, so the address lands on the returned record and not on the
		// one parse is called on; body.get(1) leaves the list unchanged.
		CIMDiscoveryUpdateCollectionRecord record = new CIMDiscoveryUpdateCollectionRecord();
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
		return "CIM_DISC_UPD_COLL";
	}
}
