/*
 * Turns the SLP reachability log entry reporting a failed connection into a record with the
 * address and port. parse reads both from the third body line into a new instance and keeps the
 * port in a field as well as in an attribute. accept dispatches that instance to a visitor.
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

public class SLPUnableToConnectRecord extends Record
{
	/**
	 * Only parse sets this, and only on the record it returns, so an instance built by the
	 * constructor alone keeps null here.
	 */
	private String port = null;
	/**
	 * The text between the leading .* and the quoted address must appear literally as written here
	 * for a line to match.
	 */
	private static Pattern pattern = Pattern.compile(".*Count not to connect to \"/([\\d\\.]+)\" and port \"(\\d+)\"");

	public SLPUnableToConnectRecord() {
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.isReachable()");
	}

	/**
	 * For records produced by parse, this returns the same string that is stored under the
	 * slp-port attribute.
	 */
	public String getPort() {
		return port;
	}


	@Override
	public int getSymbolId() {
		return YYParser.SLP_UNABLE_TO_CONNECT;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		SLPUnableToConnectRecord record = new SLPUnableToConnectRecord();
		Matcher matcher = pattern.matcher(body.get(2));
		if (!matcher.matches())
		{
			throw new NorvoVanRecordException("no match on pattern");
		}
		String ipString = matcher.group(1);
		record.setAttribute(new Attribute("slp-ip-address", ipString));
		// The port is set on the new record, not on this, so calling getPort on the parsing
		// instance still returns null.
		record.port = matcher.group(2);
		record.setAttribute(new Attribute("slp-port", record.port));
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "SLP_UNABLE_TO_CONNECT";
	}
}
