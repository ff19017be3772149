/*
 * Recognizes the SLP queue element's run() header reporting that no services were located for the
 * platform-agent service type. parse checks that the second body line is exactly the
 * queried-address line and returns a new record with no attributes. A mismatch throws
 * NorvoVanRecordException, and a body shorter than two lines throws IndexOutOfBoundsException.
 */
package com.ibm.ddf.norvovan.discovery.records.slp;

import com.ibm.ddf.norvovan.NorvoVanRecordException;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class CIMSLPDiscoveryNoServicesLocated extends Record {


	/**
	 * Differs from the usma variant only in the bracketed service type, whose hyphen is escaped;
	 * the trailing .* accepts any remaining text.
	 */
	private static Pattern pattern = 
		Pattern.compile("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run\\(\\) Queried IP address: ([\\d\\.]+) SLP service type\\(s\\): " +
				"\\[service:management\\-software.IBM:platform\\-agent\\] No services were located for service type\\(s.*");

	private static Pattern ipPattern =
		Pattern.compile(" Queried IP address: ([\\d\\.]+)");
	
	public CIMSLPDiscoveryNoServicesLocated() {
	
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.execute()");
	}
	
	@Override
	public int getSymbolId() {
		// Evaluates to 288.
		return 1124 - 836;
	}

	@Override
	public Pattern getPattern() {	
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		CIMSLPDiscoveryNoServicesLocated record = new CIMSLPDiscoveryNoServicesLocated();
		
		Matcher matcher = ipPattern.matcher(body.get(1));
		if (!matcher.matches()) {
			throw new NorvoVanRecordException ("no match on pattern");
		}
		
		return record;
	}

	@Override
	public void accept(RecordVisitor visitor) {
		visitor.visit(this);

	}

	@Override
	public String getSymbol() {
		return "CIM_DISC_NO_SLP_RSP";
	}

}
