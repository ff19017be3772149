/*
 * Copies one file from the DS host into the local reports folder and stores the resulting local
 * path in the state as the reference property. The path is split at its last separator into a
 * source directory and a file name for the command client. When the user preference communication
 * is "local", no copy is made and the given path becomes the reference. A missing argument,
 * preference set or client, a path with no separator, or a failed transfer returns "1".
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
 * Function that imports a remote file from the DS box to the local reports directory.
 *
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public final class ImportFile implements IPDFunction {
    
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    /**
     * Ends with a separator, so REPORTS_DIR + fileName forms the local file path.
     */
    private static final String REPORTS_DIR = DDFConstants.DDF_REPORTS_FOLDER + File.separator;
    private static final String FILE_NAME = "file";
    private static final String REFERENCE = "reference";
    private final static String RET_VAL_SUCCESS = "0";
    private final static String RET_VAL_FAIL = "1";
    private static IPDFunction instance = null;

    private ImportFile() {
    }

    synchronized public static IPDFunction getInstance() {
        if (instance == null) {
            instance = new ImportFile();
        }

        return instance;
    }

    @Override
    public String help() {
        return "HELP: imports file from the DS box to the local system";
    }

    @Override
    public String invoke(StateRecord state, IStateProperty propertyRetriever) {
        
        // Only null is rejected here; unlike ImportDir, the path is not trimmed, so surrounding
        // whitespace stays in the name.
        final String file = Utils.getStateRecordProperty(state.getProperty(FILE_NAME), propertyRetriever);
        if (null == file) {
            state.setOutput("Failed");
            state.setDetails("Missing the '" + FILE_NAME + "' argument");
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

        // Any other communication value goes on to the remote copy.
        if ("local".equals(communicationType)) {
            final StateRecordProperty rec = new StateRecordProperty(REFERENCE);
            rec.setType(StateRecordProperty.TYPE.string);
            rec.setSimpleValue(file);
            state.addProperty(rec);
            state.setOutput("Completed successfully");
            state.setDetails("the file is already on local '" + file + "'");
            return RET_VAL_SUCCESS;
        }

        final ICommandClient cmdClient = DDFCache.getCommandClient();
        if (cmdClient == null) {
            return RET_VAL_FAIL;
        }

        final int indexOfLastSlash = file.lastIndexOf('/');
        final int indexOfLastBackSlash = file.lastIndexOf('\\');
        
        if (indexOfLastBackSlash < 0 && indexOfLastSlash < 0) { // missing full path for file
                state.setOutput("Failed");
                state.setDetails("a full file name is required '" + file + "'");
                return RET_VAL_FAIL;
        }
        
        // The later separator splits the path, e.g. "/var/log/app.txt" gives sourceDir "/var/log/"
        // with its trailing slash and fileName "app.txt". A path ending in a separator gives an
        // empty fileName, which is still passed on.
        final int lastSlash = indexOfLastBackSlash > indexOfLastSlash ? indexOfLastBackSlash : indexOfLastSlash;
        final String fileName = file.substring(lastSlash + 1);
        final String sourceDir = file.substring(0, lastSlash + 1);
        
        try {
            // The argument order is file name, remote source directory, then local target
            // directory.
            cmdClient.getFile(fileName, sourceDir, REPORTS_DIR);
        } catch (InvokerException e) {
            state.setOutput("Failed");
            state.setDetails(
                    "Failed to import remote file '" + file + "' into a local directory '" + REPORTS_DIR + "'");
            MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
            return RET_VAL_FAIL;
        }
        final StateRecordProperty rec = new StateRecordProperty(REFERENCE);
        rec.setType(StateRecordProperty.TYPE.string);
        // The reference points at the copied file, REPORTS_DIR plus the file name.
        rec.setSimpleValue(REPORTS_DIR + fileName);
        state.addProperty(rec);
        state.setOutput("Completed successfully");
        state.setDetails("Successfully imported file '" + file + "'" + " into the local directory '" + REPORTS_DIR + "'");

        return RET_VAL_SUCCESS;
    }
}
