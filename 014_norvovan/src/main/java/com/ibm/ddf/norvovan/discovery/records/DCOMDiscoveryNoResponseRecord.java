/*
 * Marks a Windows protocol connect failure in the discovery log as a record with no attributes.
 * parse consumes the first body line and throws NorvoVanRecordException unless that line starts
 * with the failure text. accept dispatches the new record to a visitor.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class DCOMDiscoveryNoResponseRecord extends Record
{
	private static Pattern pattern = Pattern.compile("Windows protocol connect failure.*");
	public DCOMDiscoveryNoResponseRecord() {
		setMethod("com.ibm.usmi.systems.discovery.windows.WindowsDiscoveryModule$DiscoveryQueueElement.run()");
	}
	@Override
	public int getSymbolId() {
		return YYParser.DCOM_DISC_NO_RSP;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		DCOMDiscoveryNoResponseRecord record = new DCOMDiscoveryNoResponseRecord();
		// pop() removes that line from the caller's list, so any later reader of the body starts
		// at the next line; an empty body throws NoSuchElementException.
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
		return "DCOM_DISC_NO_RSP";
	}
}
