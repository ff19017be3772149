/*
 * Runs a named script on a remote endpoint through the external invoker, in two stages. First it
 * copies the helper jars and the remoteexec launcher onto the director. It then uses that launcher
 * to copy the script to the endpoint (operation=copy) and to run it there (operation=exec). When
 * the flow-state bean is present, it records which helper files were copied per director address
 * and which scripts were installed per endpoint, so repeated steps in one flow skip those copies.
 * A failed script copy is recorded per endpoint in the REMOTE_INVOCATION_STATUS reference
 * property, and later invocations against that endpoint report remoteexec_RC=fail without
 * contacting it.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.IExternalInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.DDFResult_PD;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.PDFlowManager;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/** 
* Initiates a script execution on an endpoint
*/
public final class RemoteScriptExecution implements IPDFunction {
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    // the following are auxiliary strings for script invocation for a remote script execution
    public static final String SOURCE_PATH = "source_path";
    /**
     * Both keys are written as key="path" in the copy command, so a path containing spaces stays a
     * single argument.
     */
    public static final String TARGET_PATH = "target_path";

    private static final String MSG_SCRIPT_EXEC_FAILED = "Remote script execution failed";
    /**
     * Name of the reference property, read and written under the scope prefix "1.". Its
     * string-array values are entries of the form "ip|true", each marking an endpoint whose script
     * copy failed.
     */
    private static final String REMOTE_INVOCATION_STATUS = "REMOTE_INVOCATION_STATUS";

    /**
     * Created lazily by getInstance and shared by every caller.
     */
    private static IPDFunction instance = null;

    /**
    * private constructor, use getInstance()
    */
    private RemoteScriptExecution() {
    };

    /**
     * Synchronized so that concurrent first calls still create only one instance.
     */
    public static synchronized IPDFunction getInstance() {
        if (instance == null) {
            instance = new RemoteScriptExecution();
        }
        return instance;
    }

    @Override
    public String help() {
        return "HELP: RemoteScriptExecution";
    }

    /**
     * Returns "0" whenever the step reaches a result, including remote failures, which are
     * reported through the status and remoteexec_RC. It returns "1" only when an
     * IllegalArgumentException is raised while preparing or running the commands.
     */
    @Override
    public String invoke(final StateRecord state, final IStateProperty referenceRetriever) {
        IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
        DDFResult_PD res = null;
        String ds_ipaddress = DDFCache.getDirectorIPAddress();
        // The bean may be null; in that case every helper copy is redone and the script copy is
        // always attempted.
        PDFlowManager.FlowStateBean bean = referenceRetriever.getFlowStateBean();
        // Declared outside the try block so the IllegalArgumentException handler can put the last
        // built command into the details; it is still null if the exception comes before any
        // command is built.
        String cmdDisplay = null;

        try {
            // retrieve script name, endpoint ip address and script arguments
            final String remoteScriptName = Utils.getStateRecordProperty(state.getProperty("script"),
                    referenceRetriever);
            final String ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"),
                    referenceRetriever);
            final String username = Utils.getStateRecordProperty(state.getProperty("username"), referenceRetriever);
            final String password = Utils.getStateRecordProperty(state.getProperty("password"), referenceRetriever);
            final String script_args = Utils.getCommandArgs(state, referenceRetriever);
            final String remoteOSType = Utils.getStateRecordProperty(state.getProperty("os"), referenceRetriever);
            // An endpoint marked as failed earlier in this flow skips all copying and execution
            // and goes straight to the synthetic failure result below.
            boolean remoteInvocationFailure = getInvocationFailure(ipaddress, referenceRetriever);

            if (!remoteInvocationFailure) {
                // remoteOSType is dereferenced below, so the os property must resolve to a
                // non-null value.
                final String remoteFullScriptName = com.ibm.ddf.pd.Utils.getFullScriptName(remoteScriptName, remoteOSType);

                // Windows endpoints get jlanclient.jar on the director and all other OS types get
                // the jsch jar instead. Each copy is skipped when the bean already records that
                // file for this director address.
                if (remoteOSType.equalsIgnoreCase(DDFConstants.OS_TYPES.WINDOWS.toString())) {
                    if (bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, "jlanclient.jar")) {
                        Utils.copyJarToDS("jlanclient.jar", extInvoker);
                        if (bean != null) {
                            bean.addRemoteExecInstalled(ds_ipaddress, "jlanclient.jar");
                        }
                    }
                } else {
                    if (bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, "jsch-0.1.42.jar")) {
                        Utils.copyJarToDS("jsch-0.1.42.jar", extInvoker);
                        if (bean != null) {
                            bean.addRemoteExecInstalled(ds_ipaddress, "jsch-0.1.42.jar");
                        }
                    }
                }

                // The helper files from here on are copied for every OS type.
                if (bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, "ssh.jar")) {
                    Utils.copyJarToDS("ssh.jar", extInvoker);
                    if (bean != null) {
                        bean.addRemoteExecInstalled(ds_ipaddress, "ssh.jar");
                    }
                }

                if (bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, "remoteaccess.jar")) {
                    Utils.copyJarToDS("remoteaccess.jar", extInvoker);
                    if (bean != null) {
                        bean.addRemoteExecInstalled(ds_ipaddress, "remoteaccess.jar");
                    }
                }

                if (bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, "remoteexec.jar")) {
                    Utils.copyJarToDS("remoteexec.jar", extInvoker);
                    if (bean != null) {
                        bean.addRemoteExecInstalled(ds_ipaddress, "remoteexec.jar");
                    }
                }

                // remoteexec is the launcher script itself, so it goes through copyScriptToDS
                // rather than copyJarToDS. Its director path, from getScriptToDSPath, becomes the
                // first element of both commands below.
                if (bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, "remoteexec")) {
                    Utils.copyScriptToDS("remoteexec", extInvoker);
                    if (bean != null) {
                        bean.addRemoteExecInstalled(ds_ipaddress, "remoteexec");
                    }
                }

                String rc = null;
                // is the script installed on the target endpoint?
                if (bean != null && bean.isScriptInstalled(ipaddress, remoteFullScriptName)) {
                    rc = "success";
                } else {
                    // we need to copy the script file to the director first
                    final String scriptTrgtPath = Utils.getScriptToDSPath("remoteexec");
                    final String remoteScriptSourcePath = com.ibm.ddf.pd.Utils.simpleCopyFile(remoteFullScriptName,
                            extInvoker, remoteOSType);
                    // The destination directory on the endpoint depends on the OS type and is
                    // reused to build the exec command.
                    final String remoteScriptTargetPath = Utils.getRemoteScriptsPath(remoteOSType);

                    List<String> copycmd = new ArrayList<String>();

                    copycmd.add(scriptTrgtPath);
                    copycmd.add("ipaddress=" + ipaddress);
                    copycmd.add("username=" + username);
                    copycmd.add("password=" + password);
                    copycmd.add("operation=copy");

                    // The protocol argument is added only for Windows; for example, os "Windows"
                    // gives "protocol=windows".
                    if (remoteOSType.equalsIgnoreCase(DDFConstants.OS_TYPES.WINDOWS.toString())) {
                        copycmd.add("protocol=" + remoteOSType.toLowerCase());
                    }

                    copycmd.add("script=" + remoteFullScriptName);
                    copycmd.add(SOURCE_PATH + "=\"" + remoteScriptSourcePath + "\"");
                    copycmd.add(TARGET_PATH + "=\"" + remoteScriptTargetPath + "\"");

                    String[] cmdLineArray = copycmd.toArray(new String[0]);
                    // the password is masked in the displayed command
                    cmdDisplay = Arrays.deepToString(cmdLineArray)
                            .replace("password=" + password, "password=****").replace(",", "");
                    MYLOGGER.info("invoking: " + cmdDisplay);
                    res = extInvoker.executeScript(cmdLineArray);
                    MYLOGGER.finest("Result returned from remote executor " + res);
                    // Only an rc of exactly "success" marks the script as installed on this
                    // endpoint and allows the exec stage to run.
                    rc = Utils.getRemoteExecRC(res, referenceRetriever);
                    if (bean != null && rc != null && rc.equals("success")) {
                        bean.addScriptInstalled(ipaddress, remoteFullScriptName);
                    }
                }

                // check if the script was correctly copied
                if (rc != null && rc.equals("success")) {
                    // we can invoke the script
                    final String scriptTrgtPath = Utils.getScriptToDSPath("remoteexec");

                    List<String> execcmd = new ArrayList<String>();
                    execcmd.add(scriptTrgtPath);
                    execcmd.add("ipaddress=" + ipaddress);
                    execcmd.add("username=" + username);
                    execcmd.add("password=" + password);

                    if (remoteOSType.equalsIgnoreCase(DDFConstants.OS_TYPES.WINDOWS.toString())) {
                        execcmd.add("protocol=" + remoteOSType.toLowerCase());
                    }

                    final String remoteScriptTargetPath = Utils.getRemoteScriptsPath(remoteOSType);
                    execcmd.add("operation=exec");
                    // The whole command_args value is quoted as one argument: the remote scripts
                    // directory, the script name, a space, then the script arguments. For example,
                    // directory "/tmp/", script "s.sh" and arguments "a b" give
                    // "command_args=/tmp/s.sh a b" in quotes.
                    execcmd.add("\"" + "command_args=" + remoteScriptTargetPath + remoteFullScriptName + " "
                            + script_args + "\"");

                    String[] cmdLineArray = execcmd.toArray(new String[0]);
                    // the password is masked in the displayed command
                    cmdDisplay = Arrays.deepToString(cmdLineArray)
                            .replace("password=" + password, "password=****").replace(",", "");
                    MYLOGGER.info("invoking: " + cmdDisplay);
                    res = extInvoker.executeScript(cmdLineArray);
                } else {
                    // The copy did not succeed, so the endpoint is marked failed for later steps.
                    // res still holds the copy result, and its variables are added to the state
                    // below.
                    setInvocationFailure(ipaddress, referenceRetriever);
                }
            } else {
                // a previous invocation on this endpoint failed, so this step is reported as failed as well
                StateRecordProperty failedProp = new StateRecordProperty("remoteexec_RC");
                failedProp.setType(StateRecordProperty.TYPE.string);
                failedProp.setSimpleValue("fail");
                res = new DDFResult_PD(0, Collections.singletonList(failedProp));
            }
            // The variables returned by the last command that ran, or the synthetic ones, are
            // copied onto the state record.
            List<StateRecordProperty> retValues = res.getReturnVariables();
            state.addProperties(retValues);
        } catch (InvokerException e) {
            // remoteexec script execution failed. 
            state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
            state.setOutput("Completed with errors");
            state.setDetails(MSG_SCRIPT_EXEC_FAILED);
            MYLOGGER.log(Level.WARNING, "*** A failure occurred during remoteexec execution or during a file copy ***",
                    e);
            // set the remoteexec_RC to fail
            StateRecordProperty failedProp = new StateRecordProperty("remoteexec_RC");
            failedProp.setType(StateRecordProperty.TYPE.string);
            failedProp.setSimpleValue("fail");
            state.addProperty(failedProp);
            return "0";
        } catch (IllegalArgumentException e) {
            // This handler does not change the status. The details end with the last displayed
            // command, or the text "null" if no command was built yet.
            state.setOutput("Completed with errors");
            state.setDetails(MSG_SCRIPT_EXEC_FAILED + " " + cmdDisplay);
            MYLOGGER.log(Level.WARNING, "*** Step completed with error due to an IllegalArgumentException ***", e);
            return "1";
        }

        // The final outcome comes from the return code in the last result, whether that is the
        // exec result, the failed copy result or the synthetic fail result.
        String rc = Utils.getRemoteExecRC(res, referenceRetriever);
        if (rc != null && rc.equals("success")) {
            state.setOutput("Completed");
        } else {
            // remoteexec script execution failed. 
            state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
            state.setOutput("Completed with errors");
            state.setDetails(MSG_SCRIPT_EXEC_FAILED);
        }
        if (res != null) {
            MYLOGGER.finest("Result returned from remote executor " + res);
        }
        return "0";
    }

    /**
     * Scans the list in reference scope "1"; the first entry whose address equals ipaddress
     * decides the result. Entries that do not split into exactly two tokens on "|" are ignored,
     * and when there is no property or no match the result is false.
     */
    private boolean getInvocationFailure(String ipaddress, IStateProperty referenceRetriever) {
        boolean failed = false;
        StateRecordProperty rmtInvProp = referenceRetriever.getReferenceProperty("1." + REMOTE_INVOCATION_STATUS);
        if (rmtInvProp != null) {
            List<String> values = rmtInvProp.getValueList();
            if (values != null && !values.isEmpty()) {
                for (String value : values) {
                    String[] tokens = value.split("\\|");
                    if (tokens.length == 2 && tokens[0].equals(ipaddress)) {
                        failed = Boolean.valueOf(tokens[1]);
                        break;
                    }
                }
            }
        }
        return failed;
    }

    /**
     * Creates the property in scope "1" when it is absent, then appends "ip|true" and keeps
     * existing entries. The same address can therefore appear more than once, and
     * getInvocationFailure reads only its first match.
     */
    private void setInvocationFailure(String ipaddress, IStateProperty referenceRetriever) {
        StateRecordProperty rmtInvProp = referenceRetriever.getReferenceProperty("1." + REMOTE_INVOCATION_STATUS);
        if (rmtInvProp == null) {
            rmtInvProp = new StateRecordProperty(REMOTE_INVOCATION_STATUS);
            rmtInvProp.setType(StateRecordProperty.TYPE.string_array);
            referenceRetriever.setReferenceProperty("1", rmtInvProp);
        }
        List<String> values = rmtInvProp.getValueList();

        // A null or empty list is replaced with a new list before appending.
        if (values == null || values.isEmpty()) {
            values = new ArrayList<String>();
        }
        values.add(ipaddress + "|" + true);
        // Stored back with setValueList so that a newly created list reaches the property.
        rmtInvProp.setValueList(values);
    }
}
