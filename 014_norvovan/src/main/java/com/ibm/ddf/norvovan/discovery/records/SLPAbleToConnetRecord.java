/*
 * Turns the SLP reachability log entry reporting a successful connection into a record with the
 * address and port. parse matches the third body line against the same pattern getPattern returns
 * and stores the two captures on a new instance. accept dispatches that instance to a visitor.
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

public class SLPAbleToConnetRecord extends Record
{
	/**
	 * The leading .* allows any prefix, and the slash before the address sits outside group 1, so
	 * it is dropped from the stored value.
	 */
	private static Pattern pattern = Pattern.compile(".*Able to connect to \"/([\\d\\.]+)\" and port \"(\\d+)\"");
	public SLPAbleToConnetRecord() {
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.isReachable()");
	}

	@Override
	public int getSymbolId() {
		return YYParser.SLP_ABLE_TO_CONNECT;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		SLPAbleToConnetRecord record = new SLPAbleToConnetRecord();
		// get(2) needs a body of at least three lines and leaves the list unchanged; a port of
		// "427" is stored as the string "427" under slp-port.
		Matcher matcher = pattern.matcher(body.get(2));
		if (!matcher.matches())
		{
			throw new NorvoVanRecordException("no match on pattern");
		}
		String ipString = matcher.group(1);
		String port = matcher.group(2);
		record.setAttribute(new Attribute("slp-ip-address", ipString));
		record.setAttribute(new Attribute("slp-port", port));
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "SLP_ABLE_TO_CONNECT";
	}
}
