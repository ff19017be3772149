package com.ibm.ddf.exec.slp;

import com.ibm.sysmgmt.utils.Copyright;

import java.io.IOException;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

// SLP protocol SrvRqst
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n") 
public class ServiceRequest extends Message {

    /**
     * Scope name used when a request names none.
     */
    static final String DEFAULT_SCOPE = "DEFAULT";

    /*
      SrvRqst packet format:

       0                   1                   2                   3
       0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
      | Length of <PRList> String    |        <PRList> String        |
      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
      | Length of <service-type>     |    <service-type> String      |
      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
      | Length of <scope-list>       |     <scope-list> String       |
      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
      | Length of predicate string   | Service Request <predicate>   \
      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
      | Length of <SLP SPI> String   |    <SLP SPI> String           \
      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     */

    /*
      3.1  Previous Responder List (<PRList>)

      If it is the first result to be added to the response list, then the
      Previous Responder List MUST be updated to reflect the address that
      will be in the SrvRply header; otherwise, the previous responder
      list should be appended to by the appropriate IP address.  Note that
      this rule applies for multicast and unicast SrvRqsts.  If unsuccessful
      response generation occurs, the SrvRply will have no results and the
      Previous Responder List must not contain a previous responder address (an
      SA MUST assume that other responders downstream from a proxy-SA have
      already received the request; if a duplicate response errantly occurs,
      the User Agent MUST detect and discard the duplicate response).
     */

    private Set<InetAddress> previousResponderList = Collections.synchronizedSet(new HashSet<InetAddress>());

    /*
      In a SrvRqst, the <service-type> string MUST be "service:", followed
      by a valid printable USASCII service-type string (see section 7)
      or abstract-type string (see section 5).  The only exception to this rule
      is the "service:directory-agent" service.  In unicast SrvRqst messages
      which do not request DAAdvert messages, this string may be empty.
     */

    private String serviceType = "";

    /*
      A Service Request MUST include a list of 0 or more scopes for which
      the User Agent is requesting results.
     */

    private List<String> scopeList = new ArrayList<String>();

    /*
      The Predicate String MUST be a valid LDAPv3 predicate string [RFC2254]
      that specifies values for the attributes of the service type.
     */

    private String predicate = "";

    private String securityParameterIndex = "";

    /**
     * serviceType must be non-null and non-empty, or IllegalArgumentException is thrown.
     */
    public ServiceRequest( String serviceType, List<String> scopes, String predicate, String spi) throws Exception {

        // Must come first. It assigns a fresh non-zero transaction id and the "en" language tag.
        super(FUNCTION_ID_SERVICE_REQUEST);

        if ((serviceType == null) || (serviceType.length() == 0)) {
            throw new IllegalArgumentException("no serviceType");
        }

        this.serviceType = serviceType;
        if (scopes != null) {
            this.scopeList = new ArrayList<String>(scopes);
        }
        if (predicate != null) {
            this.predicate = predicate;
        }
        if (spi != null) {
            this.securityParameterIndex = spi;
        }
    }

    /**
     * The body order must match the SrvRqst layout above: PRList, service-type, scope-list,
     * predicate, SPI, each with a two-byte length prefix. The service type and SPI are escaped as
     * a whole. PRList and scope-list entries are escaped one by one. The predicate is written
     * unescaped so its operators and parentheses survive.
     */
    public void write( MessageOutputStream buffer) throws IOException {
        super.write(buffer);
        // The set is a synchronized set, and the stream locks on it while building the
        // comma-separated address string.
        buffer.writePreviousResponderList(this.previousResponderList);
        buffer.writeString(this.serviceType);
        buffer.writeList(this.scopeList);
        buffer.writePredicate(this.predicate);
        buffer.writeString(this.securityParameterIndex);
    }
}
