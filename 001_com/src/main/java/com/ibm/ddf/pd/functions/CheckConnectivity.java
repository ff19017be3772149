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
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Singleton Implementation of the Check Connectivity RefOps
 * 
 * PUT LIBRARY RELATED FILES ON DS: two jar files and a script need to be copied from the <System Ref Ops> directory, to the <System Director> machine.
 * - The jar files are remoteexec.jar and ssh.jar - The script file is remoteexec
 * 
 * The remoteexec script is then run on the DS with the following key-val pairs:
 * 
 * ipaddress = <IP Address property_of_step>
 * 
 * port = <port property_of_step>
 * 
 * operation = check_conn
 * 
 * when check_slp_udp_conn is "true", operation = check_slp_udp_conn is used instead, with no port key-val
 * 
 */
public final class CheckConnectivity implements IPDFunction {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private static final String MSG_FAILED = "Failed";
	private static final String MSG_FAILED_DETAIL = "Unable to perform network connectivity check";

	private static IPDFunction instance = null;

	private CheckConnectivity() {}

	public static synchronized IPDFunction getInstance() {
		if (null == instance) {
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
		String ds_ipaddress = DDFCache.getDirectorIPAddress();
		IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
		PDFlowManager.FlowStateBean bean = referenceRetriever.getFlowStateBean();
		DDFResult_PD res = null;

		String cmdDisplay = null;

		try {

			String slp_udp_check = Utils.getStateRecordProperty(state.getProperty("check_slp_udp_conn"), referenceRetriever);
			String ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"), referenceRetriever);
			String port = Utils.getStateRecordProperty(state.getProperty("port"), referenceRetriever);

			// check to see if remoteexec jar needs to be copied over
			if ((bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, "remoteexec.jar"))) {
				// note: assumed that if it is supposed to be installed on a DS, then the bean
				// will not be null
				Utils.copyJarToDS("remoteexec.jar", extInvoker);
				// The file is recorded only after transferFile returned without throwing.
				if (bean != null)
					bean.addRemoteExecInstalled(ds_ipaddress, "remoteexec.jar");
			}

			// check to see if remoteexec script needs to be copied over
			if ((bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, "remoteexec"))) {
				// note: assumed that if it is supposed to be installed on a DS, then the bean
				// will not be null
				Utils.copyScriptToDS("remoteexec", extInvoker);

				if (bean != null)
					bean.addRemoteExecInstalled(ds_ipaddress, "remoteexec");
			}

			// check to see if ssh.jar needs to be copied over
			if ((bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, "ssh.jar"))) {
				// note: assumed that if it is supposed to be installed on a DS, then the bean
				// will not be null
				Utils.copyJarToDS("ssh.jar", extInvoker);
				if (bean != null)
					bean.addRemoteExecInstalled(ds_ipaddress, "ssh.jar");
			}

			// now prepare to invoke the remote script
			String scriptTrgtPath = Utils.getScriptToDSPath("remoteexec");
			
			List<String> copycmd = new ArrayList<String>();
			copycmd.add(scriptTrgtPath);
			copycmd.add("ipaddress=" + ipaddress);
			// Only the exact lowercase "true" selects the SLP UDP check, and that check sends no
			// port.
			if (slp_udp_check != null && slp_udp_check.equals("true")) {
				copycmd.add("operation=check_slp_udp_conn");
			}
			else {
				copycmd.add("port=" + port);
				copycmd.add("operation=check_conn");
			}

			String[] cmdLineArray = copycmd.toArray(new String[0]);
			cmdDisplay = Arrays.deepToString(cmdLineArray).replace(",", "");
			MYLOGGER.info("invoking: " + cmdDisplay);

			res = extInvoker.executeScript(cmdLineArray);
			MYLOGGER.finest("Result returned from remote executor " + res);

			// the following adds ref-able outputs to the PD Context
			List<StateRecordProperty> retValues = res.getReturnVariables();
			// Return values are added before the RC is checked, so later steps can reference them
			// even when this step fails.
			state.addProperties(retValues);

			String rc = Utils.getRemoteExecRC(res, referenceRetriever);
			// Any RC other than "success", including a missing one, marks the step as completed
			// with error.
			if (rc != null && rc.equals("success")) {
				StateRecordProperty resultValue = res.getReturnVariable("result");
				if (resultValue == null) {
					MYLOGGER.log(Level.SEVERE,
							"*** A failure occurred during remoteexec execution: could not retrieve result ***");
					state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
					state.setOutput(MSG_FAILED);
					state.setDetails(MSG_FAILED_DETAIL);
				}
			}
			else {
				state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
				state.setOutput(MSG_FAILED);
				state.setDetails(MSG_FAILED_DETAIL);
			}
			
			// "0" is returned even when the step was marked with an error above. Only an
			// InvokerException leads to "1".
			return "0";
		}
		catch (InvokerException e) {
			// Status is left unchanged here; only output and details are set.
			state.setOutput(MSG_FAILED);
			state.setDetails(MSG_FAILED_DETAIL);
			MYLOGGER.log(Level.WARNING, "*** A failure occurred during remoteexec execution ***", e);
			return "1";
		}
	}
}
