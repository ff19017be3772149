/*
 * Reads CIM and SLP port numbers and their on/off states from a reader until end of input,
 * choosing a branch by each line's prefix. Unlike NetworkIfaceSpec, it neither trims lines nor
 * stops at a blank line, and it uses its own matchers, which expect "on" or "off" rather than
 * RootSpec's "enabled" or "disabled". Any value with no matching line keeps Java's default, 0 or
 * false. A matching prefix whose value does not fit the expected form throws InvokerException and
 * aborts construction.
 */
package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@Copyright("\n" +
		   "\n" +
		   "Licensed Materials - Property of IBM\n" +
		   "\n" +
		   "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n" +
		   "\n" +
		   "US Government Users Restricted Rights - Use, duplication or\n" +
		   "disclosure restricted by GSA ADP Schedule Contract with\n" +
		   "IBM Corp.\n" +
		   "\n" +
		   "\n")
public class PortsSpec
{
	private static final String PROPID_CIM_PORT = "-cimp";
	private static final String PROPID_CIM_STATUS = "-cime";
	private static final String PROPID_SLP_PORT = "-slpp";
	private static final String PROPID_SLP_STATUS = "-slpe";

	private int cimPort;
	private int slpPort;

	private boolean cimEnabled;
	private boolean slpEnabled;

	public PortsSpec(BufferedReader reader)
		throws InvokerException
	{
		try {
			for(String line = null; (line = reader.readLine()) != null;) {
				// Lines are not trimmed, so a line with leading whitespace matches no prefix and
				// is ignored.
				if (line.startsWith(PROPID_CIM_PORT)) {
					this.cimPort = parsePort(line, PROPID_CIM_PORT);
				} else if (line.startsWith(PROPID_CIM_STATUS)) {
					this.cimEnabled = parseEnabled(line, PROPID_CIM_STATUS);
				} else if (line.startsWith(PROPID_SLP_PORT)) {
					this.slpPort = parsePort(line, PROPID_SLP_PORT);
				} else if (line.startsWith(PROPID_SLP_STATUS)) {
					this.slpEnabled = parseEnabled(line, PROPID_SLP_STATUS);
				}
			}
		} catch (IOException e) {
			throw new InvokerException("*** Error occurred when reading from BufferedReader ***",e);
		}

	}

	private int parsePort(String line, String prefix)
			throws InvokerException, IllegalArgumentException {
			// Exactly one space must separate the prefix from the digits, and matches() needs the
			// whole line to fit. For example "-cimp 1234" gives 1234, but "-cimp 1234 " with a
			// trailing space throws.
			String patternToMatch = prefix + " ([\\d]+)";

		//	 Create a Pattern object
		Pattern pattern = Pattern.compile(patternToMatch);

		//	 Now create matcher object.
		Matcher matcher = pattern.matcher(line);

		boolean val = matcher.matches();
		if (!val){
			throw new InvokerException("No match on pattern \"" + patternToMatch + " for line " + line + "\"");
		}
		try{
			// A digit string too large for an int, such as "9999999999", makes parseInt throw
			// NumberFormatException, a subclass of IllegalArgumentException, which is rethrown as
			// InvokerException.
			return (Integer.parseInt(matcher.group(1).trim()));
		}catch (IllegalArgumentException e){
			throw new InvokerException("*** Failed to parse integer "+ e.getLocalizedMessage() + " ***");
		}

	}

	private boolean parseEnabled(String line, String prefix)
			throws InvokerException {
			boolean result;
			// For example "-slpe on" gives true and "-slpe off" gives false; any other text
			// throws.
			String patternToMatch = prefix + " (on|off)";

			//	 Create a Pattern object
			Pattern pattern = Pattern.compile(patternToMatch);

			//	 Now create matcher object.
			Matcher matcher = pattern.matcher(line);

			boolean val = matcher.matches();
			if (!val){
					throw new InvokerException("No match on pattern \"" + patternToMatch + " for line " + line + "\"");
			}
			String enabled = matcher.group(1).trim();
			if (enabled.equals("on")){
					result = true;
			} else if (enabled.equals("off")){
					result = false;
			} else {
					throw new InvokerException("*** Failed to parse enable value ***");
			}

			return result;
	}

	public int getCIMPort() {
		return this.cimPort;
	}

	public int getSLPPort() {
		return this.slpPort;
	}

	public boolean getCIMEnabled() {
		return this.cimEnabled;
	}

	public boolean getSLPEnabled() {
		return this.slpEnabled;
	}

}
