/*
 * Reads one IPv6 block of id-prefixed lines from a shared reader into address, prefix length and
 * gateway strings, and keeps them with an id. Fields parsed from the block can be replaced later
 * through the setters. toString prints the class name, id, prefix length and address, one per
 * line.
 */
package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFConstants;

import java.io.BufferedReader;
import java.io.IOException;

@Copyright
public class IPv6Spec {
	private static final String PROPID_IPV6	= "-i6";
	private static final String PROPID_GATEWAY = "-g6";
	private static final String PROPID_PREFIXLENGTH = "-p6";
	/**
	 * Maximum number of characters that may be read after a mark while reset can still return to
	 * it; each mark covers one line.
	 */
	private static final int LINE_MARK_LIMIT = 8192;
	private String id;
	/**
	 * Empty-string defaults stay in place when a line is missing or its value fails to parse, so
	 * the getters do not return null for these fields.
	 */
	private String prefixLength = "";
	private String ipaddress = "";
	private String gateway = "";

	public IPv6Spec(String id, BufferedReader reader) throws InvokerException {
		this.id = id;
		try {
			String line;
			// Reading stops at the first -g6 line, at a blank line or at end of input, so any
			// lines after the gateway, and a blank line with the lines after it, stay unread.
			reader.mark(LINE_MARK_LIMIT);
			while ((line = reader.readLine()) != null) {
				line = line.trim();
				if (line.length() == 0) {
					// Rewinds to the mark set just before this blank line, so the caller's next
					// readLine sees the blank line again.
					reader.reset();
					break;
				}
				if (line.startsWith(PROPID_IPV6)) {
					try {
						// The pattern takes the run of non-whitespace after the gap, for example
						// "fe80::1" from "-i6 fe80::1". A parse failure is swallowed and leaves
						// the field at "".
						ipaddress = RootSpec.parseString(line, PROPID_IPV6, "[\\s]+([\\S]+)");
					} catch (InvokerException e) {}
				} else if (line.startsWith(PROPID_GATEWAY)) {
					try {
						gateway = RootSpec.parseString(line, PROPID_GATEWAY, "[\\s]+([\\S]+)");
					} catch (InvokerException e) {}
					// Stops right after the gateway line without a new mark; the gateway line
					// stays consumed.
					break;
				} else if (line.startsWith(PROPID_PREFIXLENGTH)) {
					try {
						// Only digits are captured, so a value like "/64" gives no match and the
						// field keeps "".
						prefixLength = RootSpec.parseString(line, PROPID_PREFIXLENGTH, "[\\s]+([\\d]+)");
					} catch (InvokerException e) {}
				}
				// Moves the mark past the line just handled, so a later reset lands before the
				// next unread line.
				reader.mark(LINE_MARK_LIMIT);
			}
		} catch (IOException e) {
			throw new InvokerException("*** Error occurred when reading from BufferedReader ***", e);
		}
	}

	public String getId() {
		return id;
	}

	public String getPrefixLength() {
		return prefixLength;
	}

	public String getIpaddress() {
		return ipaddress;
	}

	public String getGateway() {
		return gateway;
	}
	
	public void setId(String id) {
    	this.id = id;
    }
    
    public void setPrefixLength(String prefixLength) {
    	this.prefixLength = prefixLength;
    }
    
    public void setIpaddress(String ipaddress) {
    	this.ipaddress = ipaddress;
    }
    
    public void setGateway(String gateway) {
    	this.gateway = gateway;
    }

	@Override
    public String toString() {
		StringBuffer sb = new StringBuffer();
		String lsep = DDFConstants.NEW_LINE;
		sb.append(this.getClass().getName()).append(lsep);
		sb.append("id=").append(id).append(lsep);
		sb.append("prefixlen=").append(prefixLength).append(lsep);
		sb.append("ip=").append(ipaddress).append(lsep);
		return sb.toString();
    }
	
}
