/*
 * Recognises the Windows discovery message "Adding resource collection" and produces an
 * attribute-free record tagged with the addNewResource method.
 */
package com.ibm.ddf.norvovan.discovery.records.dcom;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

/**
 * Stores data from the following log info:
 * 
 * "com.ibm.usmi.systems.discovery.windows.WindowsDiscoveryModule$DiscoveryQueueElement.addNewResource() 
 * [source-ip-address] Adding resource collection"
 */
public class DCOMAddingResourceCollectionRecord extends Record {

	/**
	 * A plain literal with no groups. Nothing about the source address in the message is captured.
	 */
	private static Pattern pattern = Pattern.compile("Adding resource collection");

	public DCOMAddingResourceCollectionRecord() {
		setMethod("com.ibm.usmi.systems.discovery.windows.WindowsDiscoveryModule$DiscoveryQueueElement.addNewResource()");
	}

	@Override
	public int getSymbolId() {
		return 269;
	}

	public Pattern getPattern() {
		return pattern;
	}

	/**
	 * Ignores both arguments. Only the constructor's method name distinguishes the returned
	 * record.
	 */
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		DCOMAddingResourceCollectionRecord record =
			new DCOMAddingResourceCollectionRecord();
		
		return record;
	}

	public void accept(RecordVisitor visitor) {
		visitor.visit(this);
	}

	public String getSymbol() {
		return "DCOM_ADD_RES_COLL";
	}	
}
