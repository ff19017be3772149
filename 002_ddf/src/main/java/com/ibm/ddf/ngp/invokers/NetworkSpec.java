/*
 * Reads a component's network listing and builds one NetworkIfaceSpec for each line whose first
 * token is "eth0" or "eth1". Each such spec consumes the lines of its own block from the same
 * reader, and this loop then resumes after them. All other lines are skipped. Interfaces appear in
 * the order they occur in the input, and a repeated name adds another entry.
 */
package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Network data of a component, one entry per eth0/eth1 interface.
 * 
 */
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
public class NetworkSpec extends RootSpec
{
	List<NetworkIfaceSpec> networkIfaceSpecs = new ArrayList<NetworkIfaceSpec>();

	/**
	 * Constructor
	 *
	 * @param type component type
	 * @param reader data reader
	 */
	public NetworkSpec(FlexCompType type, int bayNumber, String name, BufferedReader reader)
			throws InvokerException {
		super(type, bayNumber, name);

		try {
			for(String line = null; (line = reader.readLine()) != null;) {
				line = line.trim();

				StringTokenizer t = new StringTokenizer(line);
				String key = "";
				try {
					// An empty line has no token, so nextToken throws and the line is skipped.
					key = t.nextToken();
				} catch(Exception e1) {
					// skip this line
					continue;
				}
				key = key.trim();

				// The name token is handed to the interface spec, which continues reading from the
				// line after this one.
				if (key.equals("eth1") || key.equals("eth0")) {
					NetworkIfaceSpec spec = new NetworkIfaceSpec(key, reader);
					this.networkIfaceSpecs.add(spec);
				}
			}
		} catch (IOException e) {
			throw new InvokerException("*** Error occurred when reading from BufferedReader ***",e);
		}

	}

	/**
	 * Returns the live list, not a copy.
	 */
	public List<NetworkIfaceSpec> getNetworkIfaces() {
		return this.networkIfaceSpecs;
	}

	@Override
	public String toString()
	{
		StringBuffer sb = new StringBuffer();
		String lsep =DDFConstants.NEW_LINE;

		sb.append(this.getClass().getName()).append(lsep);

		sb.append("name=").append(this.name).append(lsep);
		sb.append("type=").append(this.type.toString()).append(lsep);
		sb.append("baynumber=").append(this.bayNumber).append(lsep);

		for (NetworkIfaceSpec spec : this.networkIfaceSpecs) {
			sb.append(spec.toString());
		}

		return sb.toString();
	}
}
