/*
 * Turns a "Running queue element" log line into a start record whose ip-address attribute holds
 * the element's dotted address. parse consumes the first body line and throws
 * NorvoVanRecordException unless the whole line matches. getSymbolId and getSymbol link the record
 * to SSH_DISC_START.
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

public class SSHDiscoveryStartRecord extends Record {

	private static Pattern pattern = Pattern
			.compile("Running queue element ([\\d\\.]+)");

	public SSHDiscoveryStartRecord() {

		this.setMethod(
				"com.ibm.usmi.systems.discovery.ssh.SSHDiscoveryModule"
						+ "$DiscoveryQueueElement.run()");
	}

	@Override
	public int getSymbolId() {

		return YYParser.SSH_DISC_START;
	}

	@Override
	public Pattern getPattern() {
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {

		SSHDiscoveryStartRecord record = new SSHDiscoveryStartRecord();
		Matcher matcher = pattern.matcher(body.pop());

		if (!matcher.matches()) {

			throw new NorvoVanRecordException("no match on pattern");
		}

		String ipString = matcher.group(1);

		record.setAttribute(new Attribute("ip-address", ipString));

		return record;
	}

	@Override
	public void accept(RecordVisitor visitor) {

		visitor.visit(this);

	}

	@Override
	public String getSymbol() {

		return "SSH_DISC_START";
	}

}
