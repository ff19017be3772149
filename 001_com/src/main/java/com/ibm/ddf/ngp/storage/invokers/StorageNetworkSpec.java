/*
 * Turns delimited lssystemip output into a list of StorageNetworkClusterSpec rows. The first line
 * is the header, which must split into exactly HEADER_SIZE non-empty column names. These names are
 * kept by column index in a map that every row object receives to name its cells. Each following
 * non-blank line becomes one row object.
 */
package com.ibm.ddf.ngp.storage.invokers;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFConstants;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.PatternSyntaxException;

/**
 * Parses output of lssystemip CLI command and adds output to a StorageNetworkClusterSpec
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class StorageNetworkSpec {

    /**
     * Number of columns the header must have, equal to the ten PROPID constants of
     * StorageNetworkClusterSpec.
     */
    private final static int HEADER_SIZE = 10;

    private Map<Integer, String> header;
    private List<StorageNetworkClusterSpec> clusterIps;

    public StorageNetworkSpec(String delim, BufferedReader reader) throws InvokerException {
        super();
        this.header = new HashMap<Integer, String>();
        this.clusterIps = new ArrayList<StorageNetworkClusterSpec>();

        String line = "";
        try {
            // load header
            line = reader.readLine();
            // A missing first line, meaning empty output, is treated like a blank one and
            // rejected.
            line = line == null ? "" : line.trim();
            if (line.isEmpty()) {
                throw new InvokerException(
                        "*** Empty header line when parsing network params ***");
            }
            // delim is used as a regular expression by String.split, and an invalid one raises
            // PatternSyntaxException, which the catch below converts. Split drops trailing empty
            // names, so a header ending in the delimiter fails the length check.
            String[] tokens = line.split(delim);
            if (tokens.length != HEADER_SIZE) {
                throw new InvokerException(
                        "*** Error parsing header. Wrong length (should be: "
                                + HEADER_SIZE + "). line: \"" + line + "\" ***");
            }
            for (int i = 0; i < tokens.length; i++) {
                if (tokens[i] == null || tokens[i].isEmpty()) {
                    throw new InvokerException(
                            "*** Error parsing header. One of the tokens is emtpy. line: \""
                                    + line + "\" ***");
                }
                this.header.put(i, tokens[i]);
            }

            // load clusters
            while ((line = reader.readLine()) != null) {
                line = line.trim();
                if (line.isEmpty()) {
                    // Reading stops at the first blank line, so any rows after it are ignored.
                    break;
                }
                this.clusterIps.add(new StorageNetworkClusterSpec(this.header, line, delim));
            }

        } catch(IOException e) {
            throw new InvokerException(
                    "*** Error occurred when reading from BufferedReader ***", e);
        } catch(PatternSyntaxException e) {
            throw new InvokerException(
                    "*** Error occurred when splitting line: \"" + line + "\" ***", e);
        }
    }

    /**
     * get the clusters parsed out of the lssystemip output
     */
    public List<StorageNetworkClusterSpec> getClusters() {
        // Returns the internal list itself, so changes made by the caller alter this object's
        // contents.
        return this.clusterIps;
    }

    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        String lsep = DDFConstants.NEW_LINE;
        for (StorageNetworkClusterSpec cluster : this.clusterIps) {
            sb.append(cluster.toString());
            sb.append(lsep);
        }
        return sb.toString();
    }
}
