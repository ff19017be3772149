/*
 * Recognises the CAS discovery message in which a queried address is followed by "Adding resource
 * collection", and turns it into a record holding that address as attribute ip-address. getPattern
 * supplies the expression for the message, and parse builds a fresh record from the message body
 * rather than filling the instance it is called on.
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
 * 
 * "com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements()
 * Queried IP address: [ip-address] Adding resource collection"
 */
public class CASAddingResourceCollectionRecord extends Record {

	private static Pattern pattern = 
		Pattern.compile("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule\\$SLPQueueElement.createManageableElements\\(\\)" +
				" Queried IP address: ([\\d\\.]+) Adding resource collection");
	
	private static Pattern ipPattern = Pattern.compile(" Queried IP address: ([\\d\\.]+)");

	public CASAddingResourceCollectionRecord() {
		setMethod("com.ibm.usmi.systems.discovery.cas.CASDiscoveryModule$SLPQueueElement.createManageableElements()");
	}

	@Override
	public int getSymbolId() {
		return 278;
	}

	public Pattern getPattern() {
		return pattern;
	}

	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		CASAddingResourceCollectionRecord record =
			new CASAddingResourceCollectionRecord();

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
		return "CAS_ADD_RES_COLL";
	}	
}
