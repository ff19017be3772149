/*
 * Recognizes a log header from the SLP queue element's run() reporting that a queried address gave
 * no services for the usma service type, and turns it into a record. parse builds a new record and
 * checks that the second body line is the queried-address line. It returns that record with no
 * attributes, and it does not read the header matcher.
 */
package com.ibm.ddf.norvovan.discovery.records.slp;

import com.ibm.ddf.norvovan.NorvoVanRecordException;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class CASSLPDiscoveryNoServicesLocated extends Record {


	/**
	 * The trailing .* accepts any text after the opening of the service-type list, so the rest of
	 * the message can vary.
	 */
	private static Pattern pattern = 
		Pattern.compile("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run\\(\\) Queried IP address: ([\\d\\.]+) SLP service type\\(s\\): " +
				"\\[service:management\\-software.IBM:usma\\] No services were located for service type\\(s.*");

	private static Pattern ipPattern =
		Pattern.compile(" Queried IP address: ([\\d\\.]+)");
	
	public CASSLPDiscoveryNoServicesLocated() {
	
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.execute()");
	}
	
	@Override
	public int getSymbolId() {
		// Evaluates to 276.
		return 1111 - 835;
	}

	@Override
	public Pattern getPattern() {	
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		CASSLPDiscoveryNoServicesLocated record = new CASSLPDiscoveryNoServicesLocated();
		// body.get(1) is the second line, so a body with fewer than two lines throws
		// IndexOutOfBoundsException.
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
		return "CAS_DISC_NO_SLP_RSP";
	}

}
