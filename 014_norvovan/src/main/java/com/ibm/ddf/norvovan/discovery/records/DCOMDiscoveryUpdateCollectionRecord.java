/*
 * Marks the Windows discovery module adding a resource collection as a record with no attributes.
 * parse pops the first body line, requires it to be exactly the pattern text, and then returns a
 * new instance. accept hands that instance to a visitor.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class DCOMDiscoveryUpdateCollectionRecord extends Record
{
	/**
	 * matches() turns this into an exact comparison, unlike the CIM variant of this record, whose
	 * pattern also carries the queried address.
	 */
	private static Pattern pattern = Pattern.compile("Adding resource collection");

	public DCOMDiscoveryUpdateCollectionRecord() {
		setMethod("com.ibm.usmi.systems.discovery.windows.WindowsDiscoveryModule$DiscoveryQueueElement.addNewResource()");
	}

	@Override
	public int getSymbolId() {
		return YYParser.DCOM_DISC_UPD_COLL;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		DCOMDiscoveryUpdateCollectionRecord record = new DCOMDiscoveryUpdateCollectionRecord();
		// An empty body throws NoSuchElementException from pop() before any match is tried.
		Matcher matcher = pattern.matcher(body.pop());
		if (!matcher.matches())
		{
			throw new NorvoVanRecordException("no match on pattern");
		}
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "DCOM_DISC_UPD_COLL";
	}
}
