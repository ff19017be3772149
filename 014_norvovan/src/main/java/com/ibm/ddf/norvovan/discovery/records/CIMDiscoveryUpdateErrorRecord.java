/*
 * Marks the log entry in which the CIM discovery module reports an exception integrating
 * resources. parse checks the first body line against the pattern and returns a new record with no
 * attributes. accept dispatches that record to a visitor.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class CIMDiscoveryUpdateErrorRecord extends Record
{
	/**
	 * The trailing .* lets any detail follow, but the line must start with this prefix because
	 * matches() covers the whole line.
	 */
	private static Pattern pattern = Pattern.compile("Exception integrating resources.*");

	public CIMDiscoveryUpdateErrorRecord() {
		setMethod("com.ibm.usmi.systems.discovery.cim.CIMDiscoveryModule$SLPQueueElement.createManageableElements()");
	}


	@Override
	public int getSymbolId() {
		return YYParser.CIM_DISC_UPD_ERR;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {

		CIMDiscoveryUpdateErrorRecord record = new CIMDiscoveryUpdateErrorRecord();
		// pop() removes the first line from the caller's list, and an empty body throws
		// NoSuchElementException.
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
		return "CIM_DISC_UPD_ERR";
	}
}
