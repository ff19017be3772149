/*
 * Recognizes a log line reporting a failed SSH connect and turns it into a record that carries the
 * numeric return code as ssh-fail-rc. parse builds a fresh instance from the first body line.
 * getSymbolId and getSymbol tie the record to SSH_DISC_NO_RSP, and dump renders the stored code as
 * a small HTML page.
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

public class SSHDiscoveryNoResponseRecord extends Record {

	public String dump() throws Exception {

		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<body>");
		// The attribute object is formatted with %s, so its toString decides the text that appears
		// after "code".
		sb.append(String.format("<h3>SSH failed with code %s</h3>", this
				.getAttribute("ssh-fail-rc")));
		sb.append("</body>");
		sb.append("</html>");

		return sb.toString();
	}

	public String dumpFormat() {

		return "html";
	}

	/**
	 * The code is one or more digits and matches() must cover the whole line, so "SSH protocol
	 * connect failure: 255" captures "255".
	 */
	private static Pattern pattern = Pattern
			.compile("SSH protocol connect failure: ([\\d]+)");

	public SSHDiscoveryNoResponseRecord() {

		this.setMethod(
				"com.ibm.usmi.systems.discovery.ssh.SSHDiscoveryModule"
						+ "$DiscoveryQueueElement.run()");
	}

	@Override
	public int getSymbolId() {

		return YYParser.SSH_DISC_NO_RSP;
	}

	@Override
	public Pattern getPattern() {
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {

		SSHDiscoveryNoResponseRecord record = new SSHDiscoveryNoResponseRecord();

		Matcher matcher = pattern.matcher(body.get(0));

		if (!matcher.matches()) {

			throw new NorvoVanRecordException("no match on pattern");
		}

		String RC = matcher.group(1);

		record.setAttribute(new Attribute("ssh-fail-rc", RC));

		return record;
	}

	@Override
	public void accept(RecordVisitor visitor) {

		visitor.visit(this);

	}

	@Override
	public String getSymbol() {

		return "SSH_DISC_NO_RSP";
	}

}
