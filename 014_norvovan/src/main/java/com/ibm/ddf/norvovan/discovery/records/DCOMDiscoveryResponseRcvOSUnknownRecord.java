/*
 * Marks the Windows discovery log line reading "OS Type: 1" as a record with no attributes. parse
 * pops the first body line and accepts it only if it equals that text. The token methods and
 * accept tie the record to YYParser and a visitor.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class DCOMDiscoveryResponseRcvOSUnknownRecord extends Record
{
	/**
	 * matches() makes this an exact comparison: "OS Type: 1" passes, while "OS Type: 10" or the
	 * same text behind a prefix fails.
	 */
	private static Pattern pattern = Pattern.compile("OS Type: 1");

	public DCOMDiscoveryResponseRcvOSUnknownRecord() {
		setMethod("com.ibm.usmi.systems.discovery.windows.WindowsDiscoveryModule$DiscoveryQueueElement.run()");
	}
	@Override
	public int getSymbolId() {
		return YYParser.DCOM_DISC_RSP_OS_UNK;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		DCOMDiscoveryResponseRcvOSUnknownRecord record = new DCOMDiscoveryResponseRcvOSUnknownRecord();
		// pop() removes the line from the caller's list even when the comparison then fails and
		// the exception is thrown.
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
		return "DCOM_DISC_RSP_OS_UNK";
	}
}
