/*
 * Represents one row of the lssystemip table as a map from column name to cell text. The
 * constructor splits the row with the same delimiter as the header. It pairs each cell with the
 * header name at the same index, using the header map built by StorageNetworkSpec. The PROPID
 * constants are the expected column names, used as lookup keys by getProperty and toString.
 */
package com.ibm.ddf.ngp.storage.invokers;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class StorageNetworkClusterSpec {

    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    public static final String PROPID_CLUSTER_ID = "cluster_id";
    public static final String PROPID_CLUSTER_NAME = "cluster_name";
    public static final String PROPID_LOCATION = "location";
    public static final String PROPID_PORT_ID = "port_id";
    public static final String PROPID_IP_ADDRESS = "IP_address";
    public static final String PROPID_SUBNET = "subnet_mask";
    public static final String PROPID_GATEWAY = "gateway";
    public static final String PROPID_IP_ADDRESS_6 = "IP_address_6";
    public static final String PROPID_PREFIX_6 = "prefix_6";
    public static final String PROPID_GATEWAY_6 = "gateway_6";

    /**
     * Keys come from the header row. Cells beyond the header's width are stored under a null key,
     * because header.get returns null for them.
     */
    private Map<String, String> properties = new HashMap<String, String>();

    /**
     * Creates the StorageNetworkClusterSpec using the line and the header that have been parsed
     * previously.
     */
    public StorageNetworkClusterSpec(Map<Integer, String> header, String line, String delim)
            throws InvokerException {
        super();

        try {
            // String.split drops trailing empty strings, so a row like "1,c1,,1,,,,,," yields only
            // four cells and the empty trailing columns are never stored. Empty cells in the
            // middle are stored as "".
            String[] tokens = line.split(delim);

            for (int i = 0; i < tokens.length; i++) {
                String propId = header.get(i);
                properties.put(propId, tokens[i]);
            }

        } catch(Exception e) {
            MYLOGGER.log(Level.SEVERE, "*** Error with parsing line: \"" + line + "\" ***",e);
        }
    }

    /**
     * get the property associated with the key
     */
    public String getProperty(final String key) {
        if (properties.get(key) == null) {
            return "";
        }
        return properties.get(key);
    }

    /**
     * Reads the map directly rather than through getProperty, so an absent column prints as null,
     * not as an empty value.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        String lsep = DDFConstants.NEW_LINE;
        sb.append(this.getClass().getName()).append(lsep);
        sb.append(PROPID_CLUSTER_ID).append("=")
                .append(properties.get(PROPID_CLUSTER_ID)).append(lsep);
        sb.append(PROPID_CLUSTER_NAME).append("=").append(properties.get(PROPID_CLUSTER_NAME))
                .append(lsep);
        sb.append(PROPID_LOCATION).append("=").append(properties.get(PROPID_LOCATION))
                .append(lsep);
        sb.append(PROPID_PORT_ID).append("=").append(properties.get(PROPID_PORT_ID))
                .append(lsep);
        sb.append(PROPID_IP_ADDRESS).append("=").append(properties.get(PROPID_IP_ADDRESS))
                .append(lsep);
        sb.append(PROPID_SUBNET).append("=").append(properties.get(PROPID_SUBNET))
                .append(lsep);
        sb.append(PROPID_GATEWAY).append("=").append(properties.get(PROPID_GATEWAY))
                .append(lsep);
        sb.append(PROPID_IP_ADDRESS_6).append("=").append(properties.get(PROPID_IP_ADDRESS_6))
                .append(lsep);
        sb.append(PROPID_PREFIX_6).append("=").append(properties.get(PROPID_PREFIX_6))
                .append(lsep);
        sb.append(PROPID_GATEWAY_6).append("=").append(properties.get(PROPID_GATEWAY_6))
                .append(lsep);

        return sb.toString();
    }
}
