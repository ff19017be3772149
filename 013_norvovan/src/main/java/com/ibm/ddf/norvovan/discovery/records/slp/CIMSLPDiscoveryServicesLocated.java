/*
 * Recognizes the header saying that services were located for the platform-agent service type, and
 * builds a record with no attributes for it. parse requires the second body line to be exactly the
 * queried-address line and throws NorvoVanRecordException otherwise. It never reads the header
 * matcher.
 */
package com.ibm.ddf.norvovan.discovery.records.slp;

import com.ibm.ddf.norvovan.NorvoVanRecordException;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class CIMSLPDiscoveryServicesLocated extends Record {


	/**
	 * The .* after 'Total Services located:' accepts whatever follows the colon.
	 */
	private static Pattern pattern = 
		Pattern.compile("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run\\(\\) Queried IP address: ([\\d\\.]+) SLP service type\\(s\\): " +
				"\\[service:management\\-software.IBM:platform\\-agent\\] Total Services located:.*");

	private static Pattern ipPattern =
		Pattern.compile(" Queried IP address: ([\\d\\.]+)");
	
	public CIMSLPDiscoveryServicesLocated() {
	
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.execute()");
	}
	
	@Override
	public int getSymbolId() {
		// Evaluates to 287.
		return 1123 - 836;
	}

	@Override
	public Pattern getPattern() {	
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		CIMSLPDiscoveryServicesLocated record = new CIMSLPDiscoveryServicesLocated();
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
		return "CIM_DISC_SLP_RSP_RCV";
	}

}
