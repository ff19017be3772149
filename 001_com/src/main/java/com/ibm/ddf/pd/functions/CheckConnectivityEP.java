/*
 * Runs a network connectivity check from a remote endpoint to a second address and port, and
 * records the outcome on the state record. invoke first stages helper jars and the remoteexec
 * launcher script on the DS. It then pushes the remoteexec_ep launcher and the remoteexecEP jar to
 * the endpoint, and each step runs only if the previous one returned "success". When a flow state
 * bean is present, it remembers what is installed for each IP, so later calls skip copies already
 * done. remoteExecCopyFile and checkConnectivityEP each build a remoteexec argument list and pass
 * it to the external invoker.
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
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class CheckConnectivityEP implements IPDFunction {

    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    // List of remote executor jars
    private static final String REMOTE_EXEC_EP_JAR = "remoteexecEP.jar";

    /******************************
     * Keys of the source and target paths of the remote copy command
     *****************************/
    public static final String SOURCE_PATH = "source_path";					

    public static final String TARGET_PATH = "target_path";

    // input parameters
    public static final String INPUT_IP2 = "ipaddress2";
    public static final String INPUT_PORT2 = "port2";		

    private static final String MSG_FAILED = "Failed";

    private static final String MSG_FAILED_DETAIL = "Unable to perform network connectivity check";	

    /**
     * Lazily created shared instance. It is assigned only inside the synchronized getInstance, so
     * concurrent first calls cannot create two.
     */
    private static IPDFunction instance = null;

    private CheckConnectivityEP() {
    }

    public static synchronized IPDFunction getInstance() {
        if (instance == null) {
            instance = new CheckConnectivityEP();
        }
        return instance;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.ddf.pd.IPDFunction#help()
     */
    @Override
    public String help() {
        return "HELP: CheckConnectivityEP";
    }

    /**
     * Returns "0" both when the check completes and when an InvokerException is caught; in the
     * second case the step is marked STEP_COMPLETE_WITH_ERROR. Returns "1" only for an
     * IllegalArgumentException.
     */
    @Override
    public String invoke(StateRecord state, IStateProperty referenceRetriever) {

        IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
        DDFResult_PD res = null;
        // The DS IP keys the bean's record of what is installed on the DS itself, while the
        // endpoint IP keys what is installed on the endpoint.
        String ds_ipaddress = DDFCache.getDirectorIPAddress();

        // Get flow bean
        PDFlowManager.FlowStateBean bean = referenceRetriever.getFlowStateBean();

        String cmdDisplay = null;

        try {

            // Gets the remote endpoint parameters
            String ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"), referenceRetriever);
            // All six inputs are resolved through Utils.getStateRecordProperty with the reference
            // retriever rather than read as raw property values.
            String username = Utils.getStateRecordProperty(state.getProperty("username"), referenceRetriever);
            String password = Utils.getStateRecordProperty(state.getProperty("password"), referenceRetriever);
            String remoteOSType = Utils.getStateRecordProperty(state.getProperty("os"), referenceRetriever);
            String ipaddress2 = Utils.getStateRecordProperty(state.getProperty(INPUT_IP2), referenceRetriever);
            String port2 = Utils.getStateRecordProperty(state.getProperty(INPUT_PORT2), referenceRetriever);

            // Copies the remote executor jar to the DS library
            if (remoteOSType.equalsIgnoreCase(DDFConstants.OS_TYPES.WINDOWS.toString())) {
                // Windows endpoints get jlanclient.jar on the DS and every other OS type gets the
                // jsch jar; the OS test ignores case. Each block below follows one pattern: copy
                // when there is no bean or the bean has no entry for the DS IP, then record the
                // entry. With a null bean, every call copies everything again.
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
            // The remaining jars and the remoteexec script are staged on the DS for every OS type.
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
            if (bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, REMOTE_EXEC_EP_JAR)) {
                Utils.copyJarToDS(REMOTE_EXEC_EP_JAR, extInvoker);
                if (bean != null) {
                    bean.addRemoteExecInstalled(ds_ipaddress, REMOTE_EXEC_EP_JAR);
                }
            }
            // remoteexec is copied as a script, not a jar; it is the launcher that both helper
            // methods place first in their command lines.
            if (bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, "remoteexec")) {
                Utils.copyScriptToDS("remoteexec", extInvoker);
                if (bean != null) {
                    bean.addRemoteExecInstalled(ds_ipaddress, "remoteexec");
                }
            }

            // Create a string to check the result of remotexec
            String rc = null;

            // Copies the remotexec_ep launcher to the DS
            if (bean == null || !bean.isInstalledRemoteExec(ipaddress, "remoteexec_ep")) {
                // The launcher name depends on the endpoint OS. It is first copied into the DS,
                // and the DS path returned becomes the source path of the remote copy.
                String remoteExecEPScript = Utils.getFullScriptName("remoteexec_ep", remoteOSType);
                String scriptsDSPath = Utils.simpleCopyFile(remoteExecEPScript, extInvoker, remoteOSType);
                String scriptsEndpointPath = Utils.getRemoteScriptsPath(remoteOSType);

                //Copies the remotexec_ep launcher to the endpoint
                res = remoteExecCopyFile(extInvoker, ipaddress, username, password, remoteOSType, remoteExecEPScript, scriptsDSPath, scriptsEndpointPath);
                rc = Utils.getRemoteExecRC(res ,referenceRetriever);
                // Only a "success" code is recorded in the bean, so a failed copy is tried again
                // on the next call.
                if (bean != null && "success".equals(rc)) {
                    bean.addRemoteExecInstalled(ipaddress, "remoteexec_ep");
                }
            } else {
                // The launcher is already recorded for this endpoint, so the chain continues as if
                // the copy had succeeded.
                rc = "success";
            }

            // Checks if last action got successful
            if (rc != null && rc.equals("success")) {

                // Checks whether the remoteexecEP jar is already on the endpoint
                if (bean == null || !bean.isInstalledRemoteExec(ipaddress, REMOTE_EXEC_EP_JAR)) {
                    // The jar goes from the DS exec directory to the exec directory the endpoint's
                    // OS type maps to.
                    String execDSPath = Utils.getDSExecPath();
                    String execEndpointPath = Utils.getRemoteExecPath(remoteOSType);

                    //Copies the remotexec jar to the endpoint
                    res = remoteExecCopyFile(extInvoker, ipaddress, username, password, remoteOSType, REMOTE_EXEC_EP_JAR, execDSPath, execEndpointPath);
                    rc = Utils.getRemoteExecRC(res ,referenceRetriever);
                    if (bean != null && "success".equals(rc)) {
                        bean.addRemoteExecInstalled(ipaddress, REMOTE_EXEC_EP_JAR);
                    }
                } else {
                    rc = "success";
                }

                // Executes check connectivity from endpoint
                if (rc != null && rc.equals("success")) {
                    // Runs only when both endpoint copies succeeded or were skipped. Otherwise res
                    // still holds the failed copy result, whose variables and return code are
                    // reported below.
                    res = checkConnectivityEP(extInvoker, ipaddress, username, password, remoteOSType, ipaddress2, port2);
                }
            }

            // Whatever res last held, a copy result or the check result, supplies the properties
            // merged into the state.
            List<StateRecordProperty> retValues = res.getReturnVariables();

            // Add all the results as properties to state.
            state.addProperties(retValues);

        } catch (InvokerException e) {

            // Besides marking the step as failed, this path adds a remoteexec_RC property with the
            // value "fail", so the state carries an explicit failure code.
            state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);

            state.setOutput(MSG_FAILED);

            state.setDetails(MSG_FAILED_DETAIL);

            MYLOGGER.log(Level.WARNING, "*** A failure occurred during remoteexec execution or during a file copy ***", e);

            // Add remoteexec_RC as property and set to fail 
            StateRecordProperty failedProp = new StateRecordProperty("remoteexec_RC");
            failedProp.setType(StateRecordProperty.TYPE.string);
            failedProp.setSimpleValue("fail");
            state.addProperty(failedProp);

            return "0";

        } catch (IllegalArgumentException e) {

            // Unlike the InvokerException path, this one leaves the step status unchanged and
            // returns "1".
            state.setOutput(MSG_FAILED);

            state.setDetails(MSG_FAILED_DETAIL + " " + cmdDisplay);

            MYLOGGER.log(Level.WARNING, "*** Step completed with error due to an IllegalArgumentException ***", e);

            return "1";
        }

        // Check result, if not succesfull change status step
        String rc = Utils.getRemoteExecRC(res ,referenceRetriever);

        // The return code is read again from the final result. Only "success" counts, and a null
        // code takes the failure branch.
        if (rc != null && rc.equals("success") ) {

            // Set message to complete
            state.setOutput("Completed");

        } else {

            // Mark the step as failed
            state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);

            state.setOutput(MSG_FAILED);

            state.setDetails(MSG_FAILED_DETAIL);
        }

        if (res != null) {
            MYLOGGER.finest("Result returned from remote executor " + res);
        }

        return "0";
    }


    /**
     * Copies a file from the DS to the endpoint through RemoteExec.
     * 
     * @param extInvoker
     * @param ipaddress
     * @param username
     * @param password
     * @param remoteOSType
     * @param fileName
     * @param sourcePath
     * @param targetPath
     * @return the result of the remote executor
     * @throws InvokerException
     */
    private DDFResult_PD remoteExecCopyFile(IExternalInvoker extInvoker, String ipaddress, String username, String password, String remoteOSType, String fileName, String sourcePath, String targetPath) throws InvokerException {

        // preparing the cmd for RemoteExec (copy)
        String remoteExecToolLauncher = Utils.getScriptToDSPath("remoteexec");

        // Argument order matters: index 0 is the launcher, 1 ipaddress, 2 username and 3 password,
        // which is why the masked copy overwrites index 3.
        List<String> copycmd = new ArrayList<String>(); 
        copycmd.add(remoteExecToolLauncher);
        copycmd.add("ipaddress=" + ipaddress);
        copycmd.add("username=" + username);
        copycmd.add("password=" + password);
        copycmd.add("operation=copy");
        // The protocol argument is added only for Windows endpoints, holding the lower-cased OS
        // type string.
        if (remoteOSType.equalsIgnoreCase(DDFConstants.OS_TYPES.WINDOWS.toString())) {
            copycmd.add("protocol=" + remoteOSType.toLowerCase());
        }
        copycmd.add("script=" + fileName);
        // The double quotes are part of the argument text itself, wrapped around each path.
        copycmd.add(SOURCE_PATH + "=\"" + sourcePath + "\"");
        copycmd.add(TARGET_PATH + "=\"" + targetPath + "\"");

        String[] cmdLineArray = copycmd.toArray(new String[0]);            

        // display the cmd with the commas removed and the password masked
        String[] displayArray = cmdLineArray.clone();
        // The clone keeps the real password in cmdLineArray while the logged copy is masked.
        // deepToString gives "[a, b, c]", and removing the commas gives "[a b c]".
        displayArray[3] = "password=******";
        String cmdDisplay = Arrays.deepToString(displayArray).replace(",", "");

        MYLOGGER.info("invoking: " + cmdDisplay);

        // Invokes RemoteExec through its launcher
        DDFResult_PD res = extInvoker.executeScript(cmdLineArray);

        MYLOGGER.finest("Result returned from remote executor " + res);

        return res;
    }

    /**
     * Runs the connectivity check from the endpoint through RemoteExec.
     * 
     * @param extInvoker
     * @param ipaddress
     * @param username
     * @param password
     * @param remoteOSType
     * @param ipaddress2
     * @param port2
     * @return the result of the remote executor
     * @throws InvokerException
     */
    private DDFResult_PD checkConnectivityEP(IExternalInvoker extInvoker, String ipaddress, String username, String password, String remoteOSType, String ipaddress2, String port2) throws InvokerException {

        // Preparing the cmd for Remoteexec (exec): connectivity check
        String remoteExecToolLauncher = Utils.getScriptToDSPath("remoteexec");

        // The launcher name and scripts directory must match where invoke copied remoteexec_ep,
        // because the remote command runs it from that path.
        String exec_endpoint_launcher = Utils.getFullScriptName("remoteexec_ep", remoteOSType);

        String scriptsEndpointPath = Utils.getRemoteScriptsPath(remoteOSType);

        List<String> execcmd = new ArrayList<String>(); 
        execcmd.add(remoteExecToolLauncher);
        execcmd.add("ipaddress=" + ipaddress);
        execcmd.add("username=" + username);
        execcmd.add("password=" + password);
        // protocol is added after password here too, so the password stays at index 3 for masking.
        if (remoteOSType.equalsIgnoreCase(DDFConstants.OS_TYPES.WINDOWS.toString())) {
            execcmd.add("protocol=" + remoteOSType.toLowerCase());
        }
        execcmd.add("operation=" + "exec");
        execcmd.add("\"" + "command_args" + "=" + scriptsEndpointPath + exec_endpoint_launcher + " " + "operation" + "=" + "check_conn" + " " + "ipaddress" + "=" + ipaddress2 + " " + "port" +"="+ port2 + "\"");
        String[] cmdLineArray = execcmd.toArray(new String[0]);

        // display the cmd with the commas removed and the password masked
        String[] displayArray = cmdLineArray.clone();
        displayArray[3] = "password=******";
        String cmdDisplay = Arrays.deepToString(displayArray).replace(",", "");

        MYLOGGER.info("invoking: " + cmdDisplay);

        // Invokes RemoteExec through its launcher
        DDFResult_PD res = extInvoker.executeScript(cmdLineArray);

        return res;
    }

}
