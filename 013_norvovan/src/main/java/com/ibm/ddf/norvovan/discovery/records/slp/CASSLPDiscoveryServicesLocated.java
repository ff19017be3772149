/*
 * Recognizes the SLP queue element's run() header saying that services were located for the usma
 * service type, and produces a record for it. The header pattern selects this class. parse only
 * confirms that the second body line is the queried-address line, then returns a fresh record
 * without attributes.
 */
package com.ibm.ddf.norvovan.discovery.records.slp;

import com.ibm.ddf.norvovan.NorvoVanRecordException;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class CASSLPDiscoveryServicesLocated extends Record {


	/**
	 * Ends with 'Total Services located:' followed by .*, so any count or list after the colon is
	 * accepted.
	 */
	private static Pattern pattern = 
		Pattern.compile("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run\\(\\) Queried IP address: ([\\d\\.]+) SLP service type\\(s\\): " +
				"\\[service:management\\-software.IBM:usma\\] Total Services located:.*");

	/**
	 * The leading space is part of the pattern, so the body line must start with it for matches()
	 * to succeed.
	 */
	private static Pattern ipPattern=
		Pattern.compile(" Queried IP address: ([\\d\\.]+)");
	
	public CASSLPDiscoveryServicesLocated() {
	
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.execute()");
	}
	
	@Override
	public int getSymbolId() {
		// Evaluates to 275.
		return 1110 - 835;
	}

	@Override
	public Pattern getPattern() {	
		return pattern;
	}

	/**
	 * Only checks the body and sets no attribute. Throws IndexOutOfBoundsException if the body has
	 * fewer than two lines. Throws NorvoVanRecordException if line 1 is not exactly the address
	 * line.
	 */
	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		CASSLPDiscoveryServicesLocated record = new CASSLPDiscoveryServicesLocated();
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
		return "CAS_DISC_SLP_RSP_RCV";
	}

}
