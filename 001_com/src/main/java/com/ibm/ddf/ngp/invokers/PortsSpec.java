/*
 * Reads a stream of option lines and records the CIM and SLP port numbers and whether each of the
 * two is switched on, exposing the results through four getters. The constructor consumes the
 * reader to its end. It sends each line, by its leading option tag, to parsePort or parseEnabled
 * and stores the result in the matching field. A later line for the same option overwrites an
 * earlier one, and options that never appear leave the ports at the empty string and the flags at
 * false. Lines that begin with none of the four tags are ignored.
 */
package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Specifies which port particular connectors utilize
 * Specifies whether a particular connector port is enabled or not
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class PortsSpec {
    
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    
    /**
     * Line tags. Each is tested with startsWith and then matched against the whole line, so the
     * tag must sit at the very start of the line with no leading blanks.
     */
    private static final String PROPID_CIM_PORT = "-cimp";
    private static final String PROPID_CIM_STATUS = "-cime";
    private static final String PROPID_SLP_PORT = "-slpp";
    private static final String PROPID_SLP_STATUS = "-slpe";

    private String cimPort = "";
    private String slpPort = "";
    
    private boolean cimEnabled;
    private boolean slpEnabled;

    public PortsSpec(BufferedReader reader) throws InvokerException {
        super();
    
        try {
            // Loop through config values
            String line;
            // A bad port line is only logged and leaves the previous port value in place. A bad
            // on/off line throws out of the constructor as InvokerException, which aborts the
            // whole parse.
            while((line = reader.readLine()) != null) {

                if (line.startsWith(PROPID_CIM_PORT)) {
                    try {
                        cimPort = parsePort(line, PROPID_CIM_PORT);
                    } catch(InvokerException e) {
                        MYLOGGER.log(Level.SEVERE, "*** Error when parsing CIM Port ***", e);
                    }
                }
                else if (line.startsWith(PROPID_CIM_STATUS)) {
                    cimEnabled = parseEnabled(line, PROPID_CIM_STATUS);
                }
                else if (line.startsWith(PROPID_SLP_PORT)) {
                    try {
                        slpPort = parsePort(line, PROPID_SLP_PORT);
                    } catch(InvokerException e) {
                        MYLOGGER.log(Level.SEVERE, "*** Error when parsing SLP Port ***", e);
                    }
                }
                else if (line.startsWith(PROPID_SLP_STATUS)) {
                    slpEnabled = parseEnabled(line, PROPID_SLP_STATUS);
                }
            }
        } catch(IOException e) {
            throw new InvokerException(
                    "*** Error occurred when reading from BufferedReader ***", e);
        }
    }

    /**
     * Requires the whole line to be the tag, one space and digits only, e.g. "-cimp 5988" returns
     * "5988". A tab, extra spaces or trailing text make the match fail.
     */
    private String parsePort(final String line, final String prefix) throws InvokerException,
            IllegalArgumentException {

        // Read in port number associated with key
        String patternToMatch = prefix + " ([\\d]+)";

        Pattern pattern = Pattern.compile(patternToMatch);
        Matcher matcher = pattern.matcher(line);
        if (!matcher.matches()) {
            throw new InvokerException("No match on pattern \"" + patternToMatch + " for line "
                    + line + "\"");
        }

        String port;
        try {
            port = matcher.group(1).trim();
            // Only checks that the digits fit an int. "-slpp 99999999999" matches the pattern, but
            // parseInt throws NumberFormatException, an IllegalArgumentException, which becomes
            // InvokerException. The returned value is still the digit string, so leading zeros
            // such as "0427" are kept.
            Integer.parseInt(port);
        } catch(IllegalArgumentException e) {
            throw new InvokerException("*** Failed to parse integer "
                    + e.getLocalizedMessage() + " ***");
        }
        return port;
    }

    /**
     * Accepts only lowercase on or off after exactly one space, so "-cime ON" or "-cime on " fails
     * the whole-line match and throws.
     */
    private boolean parseEnabled(final String line, final String prefix) throws InvokerException {

        // Read in enabled flag associated with key
        String patternToMatch = prefix + " (on|off)";
        Pattern pattern = Pattern.compile(patternToMatch);
        Matcher matcher = pattern.matcher(line);
        if (!matcher.matches()) {
            throw new InvokerException("No match on pattern \"" + patternToMatch + " for line "
                    + line + "\"");
        }
        String val = matcher.group(1).trim();
        boolean result;
        if (val.equals("on")) {
            result = true;
        } else if (val.equals("off")) {
            result = false;
        } else {
            throw new InvokerException("*** Failed to parse enable value ***");
        }
        return result;
    }

    /**
     * @return the current CIM port
     */
    public String getCIMPort() {
        return cimPort;
    }
    
    /**
     * @return the current SLP port
     */
    public String getSLPPort() {
        return slpPort;
    }
    
    /**
     * @return true if CIM connection is enabled
     */
    public boolean getCIMEnabled() {
        return cimEnabled;
    }
    
    /**
     * @return true if SLP connection is enabled
     */
    public boolean getSLPEnabled() {
        return slpEnabled;
    }
}
