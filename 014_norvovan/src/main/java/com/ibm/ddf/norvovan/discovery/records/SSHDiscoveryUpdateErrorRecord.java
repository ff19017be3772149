/*
 * Recognizes log lines that begin "Exception adding resources" and yields an attribute-free record
 * tied to SSH_DISC_UPD_ERR. parse pops the first body line and throws NorvoVanRecordException if
 * it does not match.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SSHDiscoveryUpdateErrorRecord extends Record {

	/**
	 * The trailing .* lets any exception text follow, but because parse uses matches() the line
	 * must start with this prefix, and . does not cross line terminators by default.
	 */
	private static Pattern pattern = Pattern
			.compile("Exception adding resources.*");

	public SSHDiscoveryUpdateErrorRecord() {

		this.setMethod("com.ibm.usmi.systems.discovery.ssh.SSHDiscoveryModule"
				+ "$DiscoveryQueueElement.addNewResource()");
	}

	@Override
	public int getSymbolId() {

		return YYParser.SSH_DISC_UPD_ERR;
	}

	@Override
	public Pattern getPattern() {
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {

		SSHDiscoveryUpdateErrorRecord record = new SSHDiscoveryUpdateErrorRecord();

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

		return "SSH_DISC_UPD_ERR";
	}

}
