/*
 * Runs a network connectivity check from the director server against a given IP address, using a
 * remoteexec script that is first copied there along with remoteexec.jar and ssh.jar. The flow
 * utilities obtained from referenceRetriever remember, per director IP, which of these three files
 * are already installed, so later steps in the same flow skip the copies; when they are null every
 * call copies all three. The script runs either an SLP UDP check or a check on a given port, its
 * return variables are merged into the state record, and the step is marked complete-with-error
 * when the script's return code is not success or it gives back no "result" variable. The method
 * returns "0" once the script has run and "1" when an InvokerException is raised.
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
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright(
        "\n" +
        "\n" +
        "Licensed Materials - Property of Northwind\n" +
        "\n" +
        "(C) Copyright Northwind Ltd. 2013 All Rights Reserved.\n" +
        "\n" +
        "US Government Users Restricted Rights - Use, duplication or\n" +
        "disclosure restricted by GSA ADP Schedule Contract with\n" +
        "Northwind Ltd.\n" +
        "\n" +
        "\n")

public final class CheckConnectivity implements IPDFunction {
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	/**
	 * Output and details text shared by every failure path.
	 */
	private static final String MSG_FAILED = "Failed";
	private static final String MSG_FAILED_DETAIL = "Unable to perform " +
			"network connectivity check";
	
	private static IPDFunction instance = null;
	
	private CheckConnectivity() {		
	}
	
	public synchronized static IPDFunction getInstance() {
        if(instance == null) {
            instance = new CheckConnectivity();
        }

        return instance;
    }
	
	@Override
	public String help() {
		return "HELP: CheckConnectivity";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {

		// The director's IP address is the key under which installed files are tracked.
		String ds_ipaddress = DDFCache.getDirectorIPAddress();
		IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
		//Flow utilities track which remoteexec files are already installed
		PDFlowManager.FlowUtils bean = referenceRetriever.getFlowUtils();
		DDFResult_PD res = null;
		try {
			// Only the exact string "true" selects the SLP UDP check; null, "TRUE" or any other
			// value falls through to the port check.
			String slp_udp_check = Utils.getStateRecordProperty(state.
					getProperty("check_slp_udp_conn"), referenceRetriever);
			String ipaddress = Utils.getStateRecordProperty(state.
					getProperty("ipaddress"), referenceRetriever);
			String port = Utils.getStateRecordProperty(
					state.getProperty("port"), referenceRetriever);

			// The target address is the one required input; without it the catch block sets the
			// failure messages and returns "1".
			if((ipaddress == null) || ipaddress.isEmpty()) {
				throw new InvokerException("*** ipaddress not supplied ***");
			}

			// If we have not already done so, we need to install the remoteexec
			// jar into the DDF server
			if(bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, 
					"remoteexec.jar")) {
				// Each file is marked installed only after its copy returns, so a copy that throws
				// is not recorded and is attempted again on the next call.
				Utils.copyJarToDS("remoteexec.jar", extInvoker);
				if(bean != null) {
					bean.addRemoteExecInstalled(ds_ipaddress, 
						"remoteexec.jar");
				}
			}			
			
			// If we have not already done so, we need to install the remoteexec
			// script into the DDF server
			if(bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, 
					"remoteexec")) {
				Utils.copyScriptToDS("remoteexec", extInvoker);
				if(bean != null) {
					bean.addRemoteExecInstalled(ds_ipaddress, 
						"remoteexec");
				}
			}

			// If we have not already done so, we need to install the ssh jar
			// into the DDF server
			if(bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, 
					"ssh.jar")) {
				Utils.copyJarToDS("ssh.jar", extInvoker);
				if(bean != null) {
					bean.addRemoteExecInstalled(ds_ipaddress, 
						"ssh.jar");
				}
			}
			
			// Path of the copied remoteexec script on the director; it becomes the first element
			// of the command.
			String scriptTrgtPath = Utils.getScriptToDSPath(
					"remoteexec");

			//Create a command as a list of strings and pass it to executeScript
			//which does all the parsing of that list and constructs the 
			//actual command
			List<String> copycmd = new ArrayList<String>();
			copycmd.add(scriptTrgtPath);
			copycmd.add("ipaddress=" + ipaddress);
			if (slp_udp_check != null && slp_udp_check.equals("true")) {
				copycmd.add("operation=check_slp_udp_conn");
			} else {
				copycmd.add("port=" + port);
				copycmd.add("operation=check_conn");
			}
		
			String[] cmdLineArray = copycmd.toArray(new String[0]);
			res = extInvoker.executeScript(cmdLineArray);
            MYLOGGER.finest("Result returned from remote executor " + res);
			List<StateRecordProperty> retValues = res.getReturnVariables();
			// Return variables are merged before the return code is checked, so they are in the
			// state record even when the check fails.
			state.addProperties(retValues); 
			String rc = Utils.getRemoteExecRC(res, referenceRetriever);
			
			// A null or non-success return code marks the step complete-with-error, yet "0" is
			// still returned.
			if ((rc == null) || !rc.equals("success")) {
				state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
				state.setOutput(MSG_FAILED);
				state.setDetails(MSG_FAILED_DETAIL);
			} else {
				// Even with a success return code, the script must also return a "result" variable
				// or the step is marked as an error.
				StateRecordProperty resultValue = res.getReturnVariable(
						"result");
				if (resultValue == null) {
					MYLOGGER.log(Level.SEVERE, "*** A failure occurred during " +
							"remoteexec execution: could not retrieve result ***");
					state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
					state.setOutput(MSG_FAILED);
					state.setDetails(MSG_FAILED_DETAIL);
				}
			}
			
			return "0";
		} catch (InvokerException e) {
			// Unlike the other failure paths, this one returns "1" and leaves the step status
			// unchanged, setting only output and details.
			state.setOutput(MSG_FAILED);
			state.setDetails(MSG_FAILED_DETAIL);
			MYLOGGER.log(Level.WARNING, "*** A failure occurred during " +
					"remoteexec execution ***", e);
			return "1";
		} 
	}
}
