/*
 * Turns the 'Running queue element' header for the platform-agent service type into a record that
 * holds the queried address. parse ignores the header matcher and matches the second body line
 * against ipPattern. It stores the captured address as the ip-address attribute of a newly created
 * record, which it returns.
 */
package com.ibm.ddf.norvovan.discovery.records.slp;

import com.ibm.ddf.norvovan.NorvoVanRecordException;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class CIMSLPDiscoveryRunningQElement extends Record {


	private static Pattern pattern = 
		Pattern.compile("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run\\(\\) Queried IP address: ([\\d\\.]+) SLP service type\\(s\\): " +
				"\\[service:management\\-software.IBM:platform\\-agent\\] Running queue element");

	private static Pattern ipPattern = 
		Pattern.compile(" Queried IP address: ([\\d\\.]+)");
	
	public CIMSLPDiscoveryRunningQElement() {
	
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.execute()");
	}
	
	@Override
	public int getSymbolId() {
		// Evaluates to 286.
		return 1122 - 836;
	}

	@Override
	public Pattern getPattern() {	
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		CIMSLPDiscoveryRunningQElement record = new CIMSLPDiscoveryRunningQElement();
		
		Matcher matcher = ipPattern.matcher(body.get(1));
		if (!matcher.matches()) {
			throw new NorvoVanRecordException ("no match on pattern");
		}
		String ipString = matcher.group(1);
		record.setAttribute(new Attribute("ip-address", ipString));
			
		return record;
	}

	@Override
	public void accept(RecordVisitor visitor) {
		visitor.visit(this);

	}

	@Override
	public String getSymbol() {
		return "CIM_DISC_START";
	}

}
