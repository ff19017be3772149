/*
 * Turns the SSH discovery module's completion summary into a record carrying the completed count
 * and the cancelled and terminating flags. parse pops the first body line and copies the three
 * captures onto a new instance, mirroring the Windows end record apart from the module prefix.
 * accept dispatches that instance to a visitor.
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

public class SSHDiscoveryEndRecord extends Record
{
	/**
	 * matches() requires exactly this line, so a summary from the Windows module, which differs
	 * only in its prefix, is rejected here.
	 */
	private static Pattern pattern = Pattern.compile("SSHDiscoveryModule: Number complete (\\d+), Cancelled\\? (true|false), Terminating\\? (true|false)");
	public SSHDiscoveryEndRecord() {
		setMethod("com.ibm.sysmgmt.utils.UnicastThreadPool.afterExecute()");
	}

	@Override
	public int getSymbolId() {
		return YYParser.SSH_DISC_END;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {

		SSHDiscoveryEndRecord record = new SSHDiscoveryEndRecord();
		// pop() consumes the line before matching, so a failed match still leaves the body one
		// line shorter.
		Matcher matcher = pattern.matcher(body.pop());
		if (!matcher.matches())
		{
			throw new NorvoVanRecordException("no match on pattern");
		}

		// "Number complete 3, Cancelled? true, Terminating? false" stores "3", "true" and "false"
		// as string attributes.
		record.setAttribute(new Attribute("number-complete", matcher.group(1)));
		record.setAttribute(new Attribute("cancelled", matcher.group(2)));
		record.setAttribute(new Attribute("terminating", matcher.group(3)));
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "SSH_DISC_END";
	}
}
