/*
 * Recognises the CIM discovery message that ends in "Adding resource collection" and records the
 * queried address as attribute ip-address. The address comes from the body, not from the match.
 */
package com.ibm.ddf.norvovan.discovery.records.cim;

import com.ibm.ddf.norvovan.NorvoVanRecordException;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

/**
 * Stores data from the following log info:
 * 
 * "com.ibm.usmi.systems.discovery.cim.CIMDiscoveryModule$SLPQueueElement.createManageableElements().*
 * Adding resource collection"
 */
public class CIMAddingResourceCollectionRecord extends Record {

	/**
	 * The .* allows any text between the method name and the fixed phrase. Unlike the matching CAS
	 * pattern, this one captures no address, so the address has to come from the body.
	 */
	private static Pattern pattern = 
		Pattern.compile("com.ibm.usmi.systems.discovery.cim.CIMDiscoveryModule\\$SLPQueueElement.createManageableElements\\(\\)" +
				".*Adding resource collection");
	
	/**
	 * The leading space is part of the required text.
	 */
	private static Pattern ipPattern = Pattern.compile(" Queried IP address: ([\\d\\.]+)");

	public CIMAddingResourceCollectionRecord() {
		setMethod("com.ibm.usmi.systems.discovery.cim.CIMDiscoveryModule$SLPQueueElement.createManageableElements()");
	}

	@Override
	public int getSymbolId() {
		return 289;
	}

	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * The match argument is ignored. The result is a new record, and the instance this is called
	 * on is left unchanged.
	 */
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		CIMAddingResourceCollectionRecord record =
			new CIMAddingResourceCollectionRecord();

		// The second body line must still be exactly " Queried IP address: " plus digits and dots,
		// or parsing fails with NorvoVanRecordException.
		Matcher matcher = ipPattern.matcher(body.get(1));
		if (!matcher.matches()) {
			throw new NorvoVanRecordException("no match on pattern");
		}

		String ipString = matcher.group(1);

		record.setAttribute(new Attribute("ip-address", ipString));
		
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "CIM_ADD_RES_COLL";
	}	
}
