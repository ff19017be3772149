/*
 * Recognizes the log line written when a resource collection is added and produces an
 * attribute-free record tagged SSH_DISC_UPD_COLL. parse consumes one body line and throws
 * NorvoVanRecordException when that line does not match.
 */
package com.ibm.ddf.norvovan.discovery.records;

import com.ibm.ddf.norvovan.NorvoVanRecordException;
import com.ibm.ddf.norvovan.discovery.parser.YYParser;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SSHDiscoveryUpdateCollectionRecord extends Record {

	/**
	 * The whole line must equal this text because parse uses matches(). Any trailing text fails
	 * with NorvoVanRecordException.
	 */
	private static Pattern pattern = Pattern
			.compile("Adding resource collection");

	public SSHDiscoveryUpdateCollectionRecord() {

		// Sets the same method string as the update-error record, addNewResource(), which differs
		// from the run() used by the start, response and no-response records.
		this.setMethod("com.ibm.usmi.systems.discovery.ssh.SSHDiscoveryModule"
				+ "$DiscoveryQueueElement.addNewResource()");
	}

	@Override
	public int getSymbolId() {

		return YYParser.SSH_DISC_UPD_COLL;
	}

	@Override
	public Pattern getPattern() {
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {

		SSHDiscoveryUpdateCollectionRecord record = new SSHDiscoveryUpdateCollectionRecord();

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

		return "SSH_DISC_UPD_COLL";
	}

}
