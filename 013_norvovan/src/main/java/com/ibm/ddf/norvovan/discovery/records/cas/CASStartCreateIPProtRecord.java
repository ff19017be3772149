/*
 * Recognises the CAS message that gives a queried address and then an address used for creating
 * the protocol endpoint. Parse keeps only the second address, as attribute slp-ip-address on a new
 * record.
 */
package com.ibm.ddf.norvovan.discovery.records.cas;

import com.ibm.ddf.norvovan.NorvoVanRecordException;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

/**
 * Stores data from the following log info:
 * <p>
 * "com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement 
 * .createManageableElements() Queried IP address: [source-ip-address]"
 * "IP address: [slp-ip-address]"
 */
public class CASStartCreateIPProtRecord extends Record {

	/**
	 * Captures two addresses, the queried one and the one after " IP address: ". Parse uses
	 * neither group.
	 */
	private static Pattern pattern = 
		Pattern.compile("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule\\$SLPQueueElement.createManageableElements\\(\\)" +
				" Queried IP address: ([\\d\\.]+) IP address: ([\\d\\.]+)");
	
	/**
	 * Also matches any line that reads " Queried IP address: ..." in part, but it is only applied
	 * with matches(), so the whole line must start with " IP address: ".
	 */
	private static Pattern slpIPPattern = Pattern.compile(" IP address: ([\\d\\.]+)");

	public CASStartCreateIPProtRecord() {
		setMethod("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements()");
	}

	@Override 
	public int getSymbolId() {
		return 282;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		CASStartCreateIPProtRecord record =
			new CASStartCreateIPProtRecord();

		Matcher matcher = slpIPPattern.matcher(body.get(2));
		if (!matcher.matches()) {
			throw new NorvoVanRecordException("no match on pattern");
		}

		String slpIPString = matcher.group(1);
		record.setAttribute(new Attribute("slp-ip-address", slpIPString));
		
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "CAS_START_CREATE_IP_PROT";
	}
	
}
