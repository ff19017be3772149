/*
 * Turns the SLP queue element's 'Running queue element' header for the usma service type into a
 * record that carries the queried address. parse takes the address from the second body line
 * rather than from the header. It stores that address as the ip-address attribute on a newly
 * created record and returns it.
 */
package com.ibm.ddf.norvovan.discovery.records.slp;

import com.ibm.ddf.norvovan.NorvoVanRecordException;

import java.util.LinkedList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.Attribute;
import norvovan.base.Record;
import norvovan.base.RecordVisitor;

public class CASSLPDiscoveryRunningQElement extends Record {


	private static Pattern pattern = 
		Pattern.compile("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.run\\(\\) Queried IP address: ([\\d\\.]+) SLP service type\\(s\\): \\[service:management\\-software.IBM:usma\\] Running queue element");

	private static Pattern ipPattern =
		Pattern.compile(" Queried IP address: ([\\d\\.]+)");
	
	public CASSLPDiscoveryRunningQElement() {
	
		setMethod("com.ibm.usmi.services.discovery.slp.SLPDiscoveryQueueElement.execute()");
	}
	
	@Override
	public int getSymbolId() {
		// Evaluates to 274.
		return 1109 - 835;
	}

	@Override
	public Pattern getPattern() {	
		return pattern;
	}

	@Override
	public Record parse(LinkedList<String> body, Matcher match)
			throws Exception {
		CASSLPDiscoveryRunningQElement record = new CASSLPDiscoveryRunningQElement();
		Matcher matcher = ipPattern.matcher(body.get(1));
		// A line that differs in any way, including a missing leading space or extra trailing
		// text, throws NorvoVanRecordException instead of returning a record.
		if (!matcher.matches()) {
			throw new NorvoVanRecordException ("no match on pattern");
		}
		String ipString =  matcher.group(1);
		record.setAttribute(new Attribute("ip-address", ipString));
		
		return record;
	}

	@Override
	public void accept(RecordVisitor visitor) {
		visitor.visit(this);

	}

	@Override
	public String getSymbol() {
		return "CAS_DISC_START";
	}

}
