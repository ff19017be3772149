/*
 * Turns colon-separated lsuser output into a key/value map, one property per line, and answers
 * lookups with an empty-string default. The PROPID constants name the keys expected in that
 * output. The constructor consumes the reader to its end.
 */
package com.ibm.ddf.ngp.storage.invokers;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.PatternSyntaxException;

/**
 * Parses output of lsuser CLI command
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class StorageUserSpec {

    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    /**
     * These are the keys as they appear before the colon, and lookups are case-sensitive, so
     * callers must use them exactly.
     */
    public static final String PROPID_USER_ID = "id";
    public static final String PROPID_USER_NAME = "name";
    public static final String PROPID_USER_PASSWORD = "password";
    public static final String PROPID_USER_SSH_KEY = "ssh_key";
    public static final String PROPID_USER_REMOTE = "remote";
    public static final String PROPID_USER_GROUP_ID = "usergrp_id";
    public static final String PROPID_USER_GROUP_NAME = "usergrp_name";

    private Map<String, String> properties;

    public StorageUserSpec(BufferedReader reader) throws InvokerException {
        super();
        this.properties = new HashMap<String, String>();

        String line = "";
        try {
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                // Only lines that split into exactly two parts are kept, e.g. "name:superuser"
                // sets name. "ssh_key:" splits into one part because split drops the trailing
                // empty string, and a value containing a colon gives three or more parts. Both
                // cases are logged as warnings and skipped, as is a blank line. A repeated key
                // keeps its last value.
                String[] tokens = line.split(":");
                if (tokens.length == 2) {
                    this.properties.put(tokens[0], tokens[1]);
                } else {
                    MYLOGGER.log(Level.WARNING,
                            "*** Unable to parse line: " + line + " ignoring ... ***");
                }
            }
        } catch(PatternSyntaxException e) {
            throw new InvokerException(
                    "*** Error occurred when splitting line: " + line + " from BufferedReader ***",
                    e);
        } catch(IOException e) {
            throw new InvokerException(
                    "*** Error occurred when reading from BufferedReader ***", e);
        }
    }

    /**
     * gives the value of the key
     */
    public String getProperty(final String key) {
        if (properties.get(key) == null) {
            return "";
        }
        return properties.get(key);
    }

    /**
     * Shows only name, ssh_key and usergrp_name, read through getProperty so missing ones print
     * empty.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        String lsep = DDFConstants.NEW_LINE;
        sb.append(this.getClass().getName()).append(lsep);
        sb.append(PROPID_USER_NAME).append("=").append(getProperty(PROPID_USER_NAME))
                .append(lsep);
        sb.append(PROPID_USER_SSH_KEY).append("=").append(getProperty(PROPID_USER_SSH_KEY))
                .append(lsep);
        sb.append(PROPID_USER_GROUP_NAME).append("=")
                .append(getProperty(PROPID_USER_GROUP_NAME)).append(lsep);
        return sb.toString();
    }

}
