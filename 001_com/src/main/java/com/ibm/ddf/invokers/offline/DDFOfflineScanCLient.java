package com.ibm.ddf.invokers.offline;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFProperties;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Client to handle requests during scan in offline scenario.
 */
@Copyright(/* __NON_NLS_START__ */value = "\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n" /* __NON_NLS_END__ */)
public class DDFOfflineScanCLient implements ICommandClient {

    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    private DDFProperties properties;

    /**
     * Creates a new client to handle offline scans.
     */
    public DDFOfflineScanCLient() throws InvokerException {

        // first validate the logcollector properties file, since we need to locate logcollector folder
        if (!DDFUtilities.validatePrefsFilePath(DDFConstants.LOG_COLLECTOR_PROPERTY_PATH)) {
            // Result code -2 covers both an invalid properties path here and a failed load below,
            // so callers cannot tell the two apart by code.
            throw new InvokerException("*** Unable to load logcollector.properties ***", new DDFResult(-2));
        }
        try {
            properties = DDFUtilities.loadProps(
                    DDFConstants.LOG_COLLECTOR_PROPERTY_PATH); // load offline commands and their file names under ISD's logcollector folder
        } catch (IOException e) {
            throw new InvokerException("*** Unable to load logcollector.properties ***", e, new DDFResult(-2));
        }

        String path = DDFCache.getLogCollectorPath();
        int returnCode = DDFUtilities.validatePropertyFilePath(path, "directory"); // validate the folder
        // Only -1 and 1 from the folder validation count as failure; any other return code lets
        // construction succeed. A failure is reported with result code -13.
        if (returnCode == -1 || returnCode == 1) {
            MYLOGGER.log(Level.SEVERE, "*** Unable to validate folder: " + path + " ***");
            throw new InvokerException("*** Log collector installation path is either missing or could not be found ***",
                    new DDFResult(-13));
        }
    }

    /**
     * Reads and returns contents from the given offline file.<br><br>
     * <i>This method does not actually invoke "cmd"</i>, it is just returning contents from offline file. "cmd" is
     * only used to decide which file to read based on parameters from the command.
     *
     * @param cmd Command to decide which file to read contents from.
     */
    @Override
    public DDFResult invokeCommand(String[] cmd, int timeout) throws InvokerException {
        // A null or empty command fails at once, before any key lookup.
        if (cmd == null || cmd.length == 0) {
            throw new InvokerException("*** cmd argument is null / emtpy ***");
        }

        String logCollectorInstallPath = DDFCache.getLogCollectorPath();
        String filename = "";
        List<String> cmdList = Arrays.asList(cmd);

        // determines what is the filename corresponding to this request, example cmd = {"/*/dircli", "-u", "USERID", "-p", "PASSWD", "-n", "-x", "ddf_lsver", "DDFInvoker"}
        try {
            String key = "";
            // The dircli location must appear as a whole element of the array, but its position
            // does not matter.
            if (!cmdList.contains(DDFUtilities.getDirCliLocation())) {
                throw new InvokerException(
                        "*** Offline command client can not handle none smcli commands. Command name: "
                                + " \"" + DDFUtilities.prepareCommandToLog(cmd) + "\" ***");
            }

            // The first matching token wins in this order, so a command holding both confighms and
            // ddf_lsver maps to confighms. Keys must match logcollector.properties exactly; for
            // example {dircli, ..., "ddf_lsresources", "X"} gives the key "ddf_lsresources,X".
            if (cmdList.indexOf("confighms") >= 0) {
                key = "confighms";
            } else if (cmdList.indexOf("ddf_lsver") >= 0) {
                key = "ddf_lsver";
            } else if (cmdList.indexOf("ddf_lsresources") >= 0) {
                int index = cmdList.indexOf("ddf_lsresources");
                key = "ddf_lsresources," + cmdList.get(index + 1);
            } else if (cmdList.indexOf("ddf_lsmeresources") >= 0) {
                int index = cmdList.indexOf("ddf_lsmeresources");
                key = "ddf_lsmeresources," + cmdList.get(index + 1);
            } else if (cmdList.indexOf("lsrelationships2") >= 0) {
                // lsrelationships2 needs six tokens after it, joined by commas. With fewer, the
                // asList view throws ArrayIndexOutOfBoundsException, which is reported below as
                // too few arguments.
                int index = cmdList.indexOf("lsrelationships2");
                key = "lsrelationships2," + cmdList.get(index + 1) + "," + cmdList.get(index + 2) + "," + cmdList
                        .get(index + 3) + "," + cmdList.get(index + 4) + "," + cmdList.get(index + 5) + "," + cmdList
                        .get(index + 6);
            } else {
                // An unrecognized command is only logged here. The key stays empty, so the lookup
                // finds no filename and the call fails at the empty-filename check.
                MYLOGGER.log(Level.SEVERE, "*** Unrecofnized CLI for Offline Client: " + " \"" + DDFUtilities
                        .prepareCommandToLog(cmd) + "\" ***");
            }

            filename = (String) properties.get(key); // get this file from logcollector folder

            // read & return the file's contents
            if (filename == null || filename.isEmpty()) {
                throw new InvokerException("*** Empty filename being returned from key: " + key + " ***");
            }
            MYLOGGER.log(Level.FINEST, "Reading contents from file: " + filename);
            // The file text is returned as stdout, with no stderr and exit code 0, as if the
            // command had run.
            return new DDFResult(readFile(logCollectorInstallPath + File.separator + filename), null, 0);
        } catch (IOException e) {
            throw new InvokerException("*** IOException when reading content from file " + filename + " ***", e);
        } catch (ArrayIndexOutOfBoundsException e) {
            throw new InvokerException("*** Command does not have the proper number of arguments needed. Command name: "
                    + " \"" + DDFUtilities.prepareCommandToLog(cmd) + "\" ***", e);
        }
    }

    /**Empty implementation; used only to maintain compliance with ICommandClient interface.*/
    @Override
    public void putFile(String fileName, String sourceDir, String targetDir) throws InvokerException {
        // Do Nothing.
    }

    /**Empty implementation; used only to maintain compliance with ICommandClient interface.*/
    @Override
    public void getFile(String fileName, String sourceDir, String targetDir) throws InvokerException {
        // Do nothing.
    }

    /**Empty implementation; used only to maintain compliance with ICommandClient interface.*/
    @Override
    public void getDirectory(String sourceDir, String targetDir) throws InvokerException {
        // Do Nothing.
    }

    /**
     * Reads complete content from the given file and returns it.
     */
    private String readFile(String pathname) throws IOException {
        File file = new File(pathname);
        // The file length is used only to presize the buffer.
        StringBuilder sb = new StringBuilder((int) file.length());
        Scanner scanner = new Scanner(file);
        String lineSeparator = DDFConstants.NEW_LINE;
        try {
            while (scanner.hasNextLine()) {
                // Every line, including the last, gets NEW_LINE appended. Line endings are
                // therefore normalized, and an empty file yields an empty string.
                sb.append(scanner.nextLine() + lineSeparator);
            }
            return sb.toString();
        } finally {
            // Closing in finally releases the file handle even when reading fails.
            scanner.close();
        }
    }

}
