/*
 * Parses one network interface's block of text from a shared reader into a static IPv4 address, a
 * link-local IPv6 address, three enable flags and a list of IPv6Spec entries. The constructor
 * reads trimmed lines until a blank line or end of input and picks a branch by each line's prefix,
 * using the static matchers in RootSpec to pull out values. On a "-id" line the same reader is
 * passed to IPv6Spec, so any lines it reads are never seen by this loop. A caller such as
 * NetworkSpec builds this object right after reading the interface's name line, and the reader's
 * position is the state the two share.
 */
package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * This class holds the interface and address data for a particular switch or blade component.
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
public class NetworkIfaceSpec
{

private static final String PROPID_STATIC_IPV4 = "-i";
private static final String PROPID_IPV4_STATE = "-ipv4";
private static final String PROPID_IPV6_ID = "-id";
private static final String PROPID_IPV6_STATE = "-ipv6";
private static final String PROPID_IPV6_STATIC_STATE = "-ipv6static";
private static final String PROPID_LLA_ADDRESS = "Link-local address:";

/**
 * Empty string means no matching line was seen, or the line could not be parsed.
 */
private String iPv4 = "";
private String llaIPv6 = "";
/**
 * The three flags stay false unless a matching state line sets them.
 */
boolean ipv4Enabled;
boolean ipv6Enabled;
boolean ipv6StaticEnabled;
private String ifaceName = "";

private List<IPv6Spec> ipv6Addresses = new ArrayList<IPv6Spec>();

/**
 * Constructor
 *
 * @param ifaceName - interface name, e.g. "eth1".
 * @param reader - BufferReader used to read the interface data
 * @throws InvokerException if there is a problem reading the input data.
 */
public NetworkIfaceSpec(String ifaceName, BufferedReader reader)
    throws InvokerException
{
    this.ifaceName = ifaceName;

    try {
        for(String line = null; (line = reader.readLine()) != null;) {
            line = line.trim();
            
            // A blank line ends this interface's block. The order of the prefix tests below
            // matters: "-ipv6" is a prefix of "-ipv6static", and "-i" is a prefix of "-ipv4",
            // "-ipv6" and "-id", so the longer prefixes must be tested first.
            if (line.isEmpty()) {
                break; // done reading iface
            } else if (line.startsWith(PROPID_IPV6_STATIC_STATE)) {
                this.ipv6StaticEnabled = RootSpec.parseEnabled(line, PROPID_IPV6_STATIC_STATE );
            } else if (line.startsWith(PROPID_IPV4_STATE)) {
                this.ipv4Enabled = RootSpec.parseEnabled(line, PROPID_IPV4_STATE);
            } else if (line.startsWith(PROPID_IPV6_STATE)) {
                this.ipv6Enabled = RootSpec.parseEnabled(line, PROPID_IPV6_STATE);
            } else if (line.startsWith(PROPID_IPV6_ID)) {
                // For example "-id 2" gives "2"; a line that does not match throws
                // InvokerException out of the constructor.
                String id = RootSpec.parseString(line, PROPID_IPV6_ID, "[\\s]+([\\d]+)");
                // The reader is handed on, so lines consumed while building the IPv6Spec are
                // skipped by this loop.
                this.ipv6Addresses.add(new IPv6Spec(id, reader));
            } else if (line.startsWith(PROPID_STATIC_IPV4)) {
                try {
                    this.iPv4 = RootSpec.parseString(line, PROPID_STATIC_IPV4, "[\\s]+([\\d\\.]+)");
                } catch (InvokerException e ) {
                    // ignore could be the link-local address
                }
            } else if (line.startsWith(PROPID_LLA_ADDRESS)) {
                // "Link-local address: fe80::1" splits into two tokens and gives "fe80::1".
                // "Link-local address:" with nothing after it splits into one token, because split
                // drops trailing empty strings, so the address becomes empty.
                String tokens[] = line.split("address:");
                if ( tokens.length != 2 ) {
                    this.llaIPv6 = "";
                } else {
                    this.llaIPv6 = tokens[1].trim();
                }
            }
        }
    } catch (IOException e) {
        throw new InvokerException("*** Error occurred when reading from BufferedReader ***", e);
    }

}

public String getLLAIPv6() { return this.llaIPv6; }

public String getIPv4() { return this.iPv4; }

public boolean isIpv4Enabled() {
    return ipv4Enabled;
}

public boolean isIpv6Enabled() {
    return ipv6Enabled;
}

public boolean isIpv6StaticEnabled() {
    return ipv6StaticEnabled;
}

public void setIpv4Enabled(boolean ipv4Enabled) { this.ipv4Enabled = ipv4Enabled; }

public void setIpv6Enabled(boolean ipv6Enabled) { this.ipv6Enabled = ipv6Enabled; }

public void setIpv6StaticEnabled (boolean ipv6StaticEnabled) { this.ipv6StaticEnabled = ipv6StaticEnabled; }

/**
 * Returns the field itself, so changes made by the caller change this object.
 */
public List<IPv6Spec> getIPv6() { return this.ipv6Addresses; }

@Override
public String toString()
{
	StringBuffer sb = new StringBuffer();
	String lsep =DDFConstants.NEW_LINE;

	// The enable flags are not included in this text.
	sb.append(this.getClass().getName()).append(lsep);

	sb.append("iface=").append(this.ifaceName).append(lsep);
	sb.append("lla_ipv6=").append(this.llaIPv6).append(lsep);
	sb.append("ipv4=").append(this.iPv4).append(lsep);

	for (IPv6Spec spec : this.ipv6Addresses) {
		sb.append(spec.toString());
	}

	return sb.toString();
}


}
