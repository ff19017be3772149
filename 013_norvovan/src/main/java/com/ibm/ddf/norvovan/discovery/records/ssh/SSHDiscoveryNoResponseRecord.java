/*
 * Parses an "SSH protocol connect failure: <digits>" line and stores the digits as ssh-fail-rc.
 * dump renders that code as a small HTML page, and dumpFormat reports the format as html.
 */
package com.ibm.ddf.norvovan.discovery.records.ssh;

import com.ibm.ddf.norvovan.NorvoVanRecordException;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SSHDiscoveryNoResponseRecord extends Record {
	@Override
	public String dump() throws Exception {
		StringBuffer sb = new StringBuffer();
		sb.append("<html>");
		sb.append("<body>");
		// The ssh-fail-rc attribute set by parse goes in through %s, that is as its string form,
		// inside an h3 heading.
		sb.append(String.format("<h3>SSH failed with code %s</h3>", getAttribute("ssh-fail-rc")));
		sb.append("</body>");
		sb.append("</html>");
		return sb.toString();
	}
	
	@Override
	public String dumpFormat() {
		return "html";
	}
	
	private static Pattern pattern = Pattern.compile("SSH protocol connect failure: ([\\d]+)");
	
	public SSHDiscoveryNoResponseRecord() {
		setMethod("com.ibm.usmi.systems.discovery.ssh.SSHDiscoveryModule$DiscoveryQueueElement.execute()");
	}
	
	@Override
	public int getSymbolId() {
		return 259;
	}

	@Override
	public Pattern getPattern() {
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match) throws Exception {
		SSHDiscoveryNoResponseRecord record = new SSHDiscoveryNoResponseRecord();
		// The supplied matcher is ignored and the first body line is tested again with matches(),
		// so that line must be exactly the failure message, or NorvoVanRecordException is thrown.
		// get(0) leaves the line in body. "SSH protocol connect failure: 4" gives ssh-fail-rc "4".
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
