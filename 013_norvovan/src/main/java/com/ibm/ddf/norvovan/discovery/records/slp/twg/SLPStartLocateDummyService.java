/*
 * Turns a log line "ENTRY /<address> service:dir-dummy-type..." into a record holding the address
 * as ip-address. parse builds a new instance each time, so every result carries the constructor's
 * method label.
 */
package com.ibm.ddf.norvovan.discovery.records.slp.twg;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class SLPStartLocateDummyService extends Record {
	private static Pattern pattern = Pattern.compile("ENTRY /([\\d\\.]+) service:dir-dummy-type.*");
	
	public SLPStartLocateDummyService() {
		setMethod("UserAgentImpl.locateServices()");
	}
	
	@Override
	public int getSymbolId() {
		return 297;
	}

	@Override
	public Pattern getPattern() {
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		SLPStartLocateDummyService record = new SLPStartLocateDummyService();
		String ipString = match.group(1);
		record.setAttribute(new Attribute("ip-address", ipString));
		return record;
	}

	@Override
	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	@Override
	public String getSymbol() {
		return "SLP_START_LOCATE_DUMMY";
	}

}
