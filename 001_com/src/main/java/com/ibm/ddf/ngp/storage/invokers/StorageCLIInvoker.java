/*
 * Runs storage-system CLI commands through an ICommandClient and turns their text output into
 * values or spec objects. Every method follows the same sequence: build the argument array, call
 * invokeCommand with the medium timeout from DDFCache, log stdout and stderr at INFO with null
 * printed as empty, then handle stdout. lssystemip and lsuser pass stdout through a BufferedReader
 * to StorageNetworkSpec and StorageUserSpec. lssystem scans the tokens itself, and rmuser parses
 * nothing.
 */
package com.ibm.ddf.ngp.storage.invokers;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.BufferedReader;
import java.io.StringReader;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class StorageCLIInvoker {

    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    /**
     * Set once in the constructor and shared by every command method.
     */
    ICommandClient mClient;

    /**
     * Constructor
     */
    public StorageCLIInvoker(ICommandClient client) {
        super();

        mClient = client;
    }

    /**
     * Gets storage system ID
     */
    public String lssystem() throws InvokerException {

        MYLOGGER.log(Level.FINE, "Entering");

        String[] cmd = new String[1];
        cmd[0] = "lssystem";
        // will only have value when id is returned from output
        String id = null;

        DDFResult cmdResult = mClient.invokeCommand(cmd, DDFCache.getMediumTimeout());

        MYLOGGER.info("command returned (stdout): "
                + (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));
        MYLOGGER.info("command returned (stderr): "
                + (cmdResult.getStderr() == null ? "" : cmdResult.getStderr()));

        // Splits stdout on whitespace and takes the token after each token equal to id, ignoring
        // case. The loop keeps going, so the last occurrence wins. Example: "id 000002 name
        // cluster1" gives "000002", while a token such as "parent_id" does not count as the key.
        StringTokenizer st = new StringTokenizer(cmdResult.getStdout());
        while (st.hasMoreTokens()) {
            if (st.nextToken().equalsIgnoreCase("id")) {
                id = st.nextToken();
            }
        }

        // A null id means no id key appeared in the output, and this is reported as
        // InvokerException instead of returning null.
        if (id == null) {
            throw new InvokerException("*** No 'id' returned. Must not be V7000 node ***");
        }

        MYLOGGER.log(Level.FINE, "Exiting", id);

        return id;
    }

    /**
     * Gets storage system network settings
     */
    public StorageNetworkSpec lssystemip() throws InvokerException {

        MYLOGGER.log(Level.FINE, "Entering");

        String delim = ",";
        String[] cmd = new String[3];
        cmd[0] = "lssystemip";
        // The delimiter sent to the CLI is also passed to StorageNetworkSpec to split the lines,
        // so both uses must stay the same.
        cmd[1] = "-delim";
        cmd[2] = delim;

        DDFResult cmdResult = mClient.invokeCommand(cmd, DDFCache.getMediumTimeout());

        MYLOGGER.info("command returned (stdout): "
                + (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));
        MYLOGGER.info("command returned (stderr): "
                + (cmdResult.getStderr() == null ? "" : cmdResult.getStderr()));

        BufferedReader reader = new BufferedReader(new StringReader(cmdResult.getStdout()));
        StorageNetworkSpec spec = new StorageNetworkSpec(delim, reader);

        MYLOGGER.log(Level.FINE, "Exiting", spec);
        return spec;
    }

    /**
     * Gets the properties of a storage system user
     */
    public StorageUserSpec lsuser(String username) throws InvokerException {

        MYLOGGER.log(Level.FINE, "Entering");

        String[] cmd = new String[4];
        cmd[0] = "lsuser";
        cmd[1] = "-delim";
        // StorageUserSpec splits on a fixed colon, so this delimiter must stay ":" to match it.
        cmd[2] = ":";
        cmd[3] = username;

        DDFResult cmdResult = mClient.invokeCommand(cmd, DDFCache.getMediumTimeout());

        MYLOGGER.info("command returned (stdout): "
                + (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));
        MYLOGGER.info("command returned (stderr): "
                + (cmdResult.getStderr() == null ? "" : cmdResult.getStderr()));

        BufferedReader reader = new BufferedReader(new StringReader(cmdResult.getStdout()));
        StorageUserSpec spec = new StorageUserSpec(reader);

        MYLOGGER.log(Level.FINE, "Exiting", spec);
        return spec;
    }

    /**
     * Remove user from storage system
     */
    public void rmuser(String username) throws InvokerException {

        MYLOGGER.log(Level.FINE, "Entering");

        String[] cmd = new String[2];
        cmd[0] = "rmuser";
        cmd[1] = username;

        // The result is only logged and nothing in it is inspected. Unless invokeCommand itself
        // throws, the method returns normally whatever the command printed.
        DDFResult cmdResult = mClient.invokeCommand(cmd, DDFCache.getMediumTimeout());

        MYLOGGER.info("command returned (stdout): "
                + (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));
        MYLOGGER.info("command returned (stderr): "
                + (cmdResult.getStderr() == null ? "" : cmdResult.getStderr()));

        MYLOGGER.log(Level.FINE, "Exiting");
    }

}
