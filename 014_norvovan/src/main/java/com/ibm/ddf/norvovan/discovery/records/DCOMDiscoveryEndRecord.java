/*
 * Turns the Windows discovery module's completion summary into a record with three attributes.
 * parse pops the first body line, matches it against the summary pattern and copies the count and
 * the two flags into a new instance. The token methods and accept connect that instance to
 * YYParser and a visitor.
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

public class DCOMDiscoveryEndRecord extends Record
{
	/**
	 * With no .* at either end, matches() accepts the line only when it is exactly this summary,
	 * and the flags accept only lowercase true or false.
	 */
	private static Pattern pattern = Pattern.compile("WindowsDiscoveryModule: Number complete (\\d+), Cancelled\\? (true|false), Terminating\\? (true|false)");
	public DCOMDiscoveryEndRecord() {
		setMethod("com.ibm.sysmgmt.utils.UnicastThreadPool.afterExecute()");
	}

	@Override
	public int getSymbolId() {
		return YYParser.DCOM_DISC_END;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match) throws Exception {

		DCOMDiscoveryEndRecord record = new DCOMDiscoveryEndRecord();
		Matcher matcher = pattern.matcher(body.pop());
		if (!matcher.matches())
		{
			throw new NorvoVanRecordException("no match on pattern");
		}

		// The values stay strings: "Number complete 12, Cancelled? false, Terminating? true" gives
		// number-complete "12", cancelled "false" and terminating "true".
		record.setAttribute(new Attribute("number-complete", matcher.group(1)));
		record.setAttribute(new Attribute("cancelled", matcher.group(2)));
		record.setAttribute(new Attribute("terminating", matcher.group(3)));
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "DCOM_DISC_END";
	}
}
