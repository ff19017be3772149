/*
 * Marks a Windows protocol connect success in the discovery log as a record with no attributes,
 * consuming the first body line in parse and dispatching through accept.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class DCOMDiscoveryResponseRcvRecord extends Record
{
	/**
	 * Without wildcards the popped line must be exactly this text, and any prefix, suffix or extra
	 * space makes parse throw NorvoVanRecordException.
	 */
	private static Pattern pattern = Pattern.compile("Windows protocol connect success");

	public DCOMDiscoveryResponseRcvRecord() {
		setMethod("com.ibm.usmi.systems.discovery.windows.WindowsDiscoveryModule$DiscoveryQueueElement.run()");
	}

	@Override
	public int getSymbolId() {
		return YYParser.DCOM_DISC_RSP_RCV;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		DCOMDiscoveryResponseRcvRecord record = new DCOMDiscoveryResponseRcvRecord();
		// pop() shortens the caller's list by one line, and an empty body throws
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
		return "DCOM_DISC_RSP_RCV";
	}
}
