/*
 * Recognizes the log line reporting a successful SSH connect and yields a record with no
 * attributes. parse requires that line to equal the pattern text exactly and raises
 * NorvoVanRecordException otherwise. getSymbolId and getSymbol map the record to SSH_DISC_RSP_RCV.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SSHDiscoveryResponseRcvRecord extends Record {

	private static Pattern pattern = Pattern
			.compile("SSH protocol connect success");

	public SSHDiscoveryResponseRcvRecord() {

		this.setMethod(
				"com.ibm.usmi.systems.discovery.ssh.SSHDiscoveryModule"
						+ "$DiscoveryQueueElement.run()");
	}

	@Override
	public int getSymbolId() {

		return YYParser.SSH_DISC_RSP_RCV;
	}

	@Override
	public Pattern getPattern() {
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {

		SSHDiscoveryResponseRcvRecord record = new SSHDiscoveryResponseRcvRecord();

		// pop removes the line from body even when the match then fails, and pop on an empty list
		// throws NoSuchElementException.
		Matcher matcher = pattern.matcher(body.pop());

		if (!matcher.matches()) {

			throw new NorvoVanRecordException("no match on pattern");
		}

		return record;
	}

	@Override
	public void accept(RecordVisitor visitor) {

		visitor.visit(this);

	}

	@Override
	public String getSymbol() {

		return "SSH_DISC_RSP_RCV";
	}

}
