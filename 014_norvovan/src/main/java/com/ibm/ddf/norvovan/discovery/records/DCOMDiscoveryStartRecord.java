/*
 * Turns the Windows discovery log entry that starts running a queue element into a record holding
 * the element's address. parse pops the first body line, captures the address and stores it on a
 * new instance. accept dispatches that instance to a visitor.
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

public class DCOMDiscoveryStartRecord extends Record
{
	/**
	 * The whole line must be the phrase, one space and a run of digits and dots; the run is not
	 * checked for octet count or range.
	 */
	private static Pattern pattern = Pattern.compile("Running queue element ([\\d\\.]+)");

	public DCOMDiscoveryStartRecord() {
		setMethod("com.ibm.usmi.systems.discovery.windows.WindowsDiscoveryModule$DiscoveryQueueElement.run()");
	}

	@Override
	public int getSymbolId() {
		return YYParser.DCOM_DISC_START;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		DCOMDiscoveryStartRecord record = new DCOMDiscoveryStartRecord();
		// Unlike the CIM start record, which reads its second line in place, this pop() removes
		// the first line from the caller's list.
		Matcher matcher = pattern.matcher(body.pop());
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
		return "DCOM_DISC_START";
	}
}
