/*
 * Recognises the CAS "module variables" message and keeps the port number that follows "Port: ".
 * Parse stores it in casPort and as attribute slp-port on a new record.
 */
package com.ibm.ddf.norvovan.discovery.records.cas;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

/**
 * Stores data from the following log info:
 * <p>
 * "com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule module variables ...
 * Port: [slp-port] "
 */
public class CASServiceAttributesRecord extends Record {

	private String casPort = null;

	/**
	 * Both ends are .*, so the port may sit anywhere after "module variables". "... module
	 * variables a=b Port: 5988 x" captures 5988.
	 */
	private static Pattern pattern = Pattern
			.compile(".*com\\.ibm.usmi\\.systems\\.discovery\\.cas\\.CASDiscoveryModule module variables.*Port: (\\d+).*");

	/**
	 * The method name is fixed here, whatever text the pattern matched.
	 */
	public CASServiceAttributesRecord() {
		setMethod("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements()");
	}

	public String getPort() {
		return casPort;
	}

	@Override
	public int getSymbolId() {
		return 277;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		CASServiceAttributesRecord record = new CASServiceAttributesRecord();

		record.casPort = match.group(1);
		record.setAttribute(new Attribute("slp-port", record.casPort));
		
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "CAS_SRV_ATTR";
	}
}
