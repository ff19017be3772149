/*
 * Marks an exception raised while the Windows discovery module adds resources as a record with no
 * attributes. parse consumes the first body line and checks it against the pattern before
 * returning a new instance. accept dispatches that instance to a visitor.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class DCOMDiscoveryUpdateErrorRecord extends Record
{
	/**
	 * The line must begin with this text, and the trailing .* admits whatever exception detail
	 * follows.
	 */
	private static Pattern pattern = Pattern.compile("Exception adding resources.*");

	public DCOMDiscoveryUpdateErrorRecord() {
		setMethod("com.ibm.usmi.systems.discovery.windows.WindowsDiscoveryModule$DiscoveryQueueElement.addNewResource()");
	}

	@Override
	public int getSymbolId() {
		return YYParser.DCOM_DISC_UPD_ERR;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		DCOMDiscoveryUpdateErrorRecord record = new DCOMDiscoveryUpdateErrorRecord();
		// pop() removes the checked line from the caller's list even when the match then fails and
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
		return "DCOM_DISC_UPD_ERR";
	}
}
