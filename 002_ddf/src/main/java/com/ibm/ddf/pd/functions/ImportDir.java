/*
 * Copies a directory from the DS host into a subfolder of the local reports folder and stores that
 * local path in the state as the reference property. The subfolder is named after the directory's
 * last path segment. When the user preference communication is "local", no copy is made and the
 * given path itself becomes the reference. A missing dir argument, a missing preference set or
 * communication value, a missing command client, a path with no separator, or a failed transfer
 * each return "1".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Function that imports a remote directory from the DS box to the local system.
 *
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public final class ImportDir implements IPDFunction {
    
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    /**
     * Ends with a separator so a folder name can be appended directly.
     */
    private static final String REPORTS_DIR = DDFConstants.DDF_REPORTS_FOLDER + File.separator;
    private static final String DIR_NAME = "dir";
    private static final String REFERENCE = "reference";
    private final static String RET_VAL_SUCCESS = "0";
    private final static String RET_VAL_FAIL = "1";
    private static IPDFunction instance = null;

    private ImportDir() {
    }

    synchronized public static IPDFunction getInstance() {
        if (instance == null) {
            instance = new ImportDir();
        }

        return instance;
    }

    @Override
    public String help() {
        return "HELP: imports directory from the DS box to the local system";
    }

    @Override
    public String invoke(StateRecord state, IStateProperty propertyRetriever) {
        // Only null counts as missing here; an empty or blank value passes and is rejected later
        // by the separator test after trimming.
        final String dir = Utils.getStateRecordProperty(state.getProperty(DIR_NAME), propertyRetriever);
        if (null == dir) {
            state.setOutput("Failed");
            state.setDetails("Missing the '" + DIR_NAME + "' argument");
            return RET_VAL_FAIL;
        }

        final Properties userPrefProps = DDFCache.getUserPrefsProps();
        // These early failures return "1" without setting output or details.
        if (userPrefProps == null) {
            return RET_VAL_FAIL;
        }

        final String communicationType = userPrefProps.getProperty("communication");
        if (communicationType == null) {
            return RET_VAL_FAIL;
        }

        // Any value other than "local" goes on to the remote copy.
        if ("local".equals(communicationType)) {
            final StateRecordProperty rec = new StateRecordProperty(REFERENCE);
            rec.setType(StateRecordProperty.TYPE.string);
            rec.setSimpleValue(dir);
            state.addProperty(rec);
            state.setOutput("Completed successfully");
            state.setDetails("the directory is already on local '" + dir + "'");
            return RET_VAL_SUCCESS;
        }

        final ICommandClient cmdClient = DDFCache.getCommandClient();
        if (cmdClient == null) {
            return RET_VAL_FAIL;
        }

        final String inputDir = dir.trim();
        // A path with neither '/' nor '\' is rejected, e.g. "logs"; either separator is accepted.
        if (!inputDir.contains("/") && !inputDir.contains("\\")) {
            state.setOutput("Failed");
            state.setDetails("a full file name is required '" + inputDir + "'");
            return RET_VAL_FAIL;
        }

        // Drops a trailing separator if the path ends with one. For example,
        // "/var/logs/" becomes "/var/logs", giving the name "logs" and the target REPORTS_DIR +
        // "logs" + File.separator.
        final String dirLastName = (inputDir.endsWith("/") || inputDir.endsWith("\\"))
                ? inputDir.substring(0, inputDir.length() - 1) : inputDir;
        // The later of the two separator positions marks where the name starts, e.g.
        // "C:\data/logs" uses the '/' at index 7 and yields "logs".
        final int indexOfLastSlash = dirLastName.lastIndexOf('/');
        final int indexOfLastBackSlash = dirLastName.lastIndexOf('\\');

        final int index = indexOfLastSlash > indexOfLastBackSlash ? indexOfLastSlash : indexOfLastBackSlash;
        final String name = dirLastName.substring(index + 1);
        final String targetDir = REPORTS_DIR + name + File.separator;

        try {
            // The source passed is inputDir, so any trailing separator is kept there; only the
            // name derivation drops it.
            cmdClient.getDirectory(inputDir, targetDir);
        } catch (InvokerException e) {
            state.setOutput("Failed");
            state.setDetails(
                    "Failed to import remote directory '" + inputDir + "' into a local directory '" + targetDir + "'");
            MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
            return RET_VAL_FAIL;
        }
        // On success the reference is the local target folder, not the remote path.
        final StateRecordProperty rec = new StateRecordProperty(REFERENCE);
        rec.setType(StateRecordProperty.TYPE.string);
        rec.setSimpleValue(targetDir);
        state.addProperty(rec);
        state.setOutput("Completed successfully");
        state.setDetails("Successfully imported remote directory '" + inputDir + "'" + " into the local directory '" + targetDir + "'");

        return RET_VAL_SUCCESS;
    }
}
