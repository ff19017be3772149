/*
 * Reads a Windows registry value on a remote host by running the "remoteexec" script on the DS
 * through the external invoker from DDFCache. Before the run it copies four jars and the script to
 * the DS. The flow-state bean records what is already installed for each DS address, so later
 * steps in the same flow skip those copies. With no bean, everything is copied on every call. The
 * script's return variables go into the state record, and the step is marked as an error when the
 * return code is not "success" or no "result" variable comes back.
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
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class GetTwgUidRegistry implements IPDFunction {

	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private final static String MSG_FAILED = "Failed";
	private final static String MSG_FAILED_DETAIL = "Unable to retrieve TWG UID";

	/**
	 * Public argument name; it is written on the command line as source_path="<registry path>".
	 */
	public final static String REGISTRY_PATH = "source_path";
	private final static String REGISTRY_UID = "SYSTEM\\CurrentControlSet\\Control\\ComputerName\\ComputerName\\TWGMachineID";
	/**
	 * Lazily created singleton; the synchronized getInstance keeps concurrent first calls from
	 * building two instances.
	 */
	private static IPDFunction instance = null;
	
	public static synchronized IPDFunction getInstance() {if (instance == null) {instance = new GetTwgUidRegistry();} return instance;}
	private GetTwgUidRegistry(){};
	
	@Override
	public String help() {
		return "HELP: GetTwgUidRegistry";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {
		// The DS address is the key the bean uses to remember which files are already installed
		// there.
		String ds_ipaddress = DDFCache.getDirectorIPAddress();
		IExternalInvoker extInvoker = DDFCache.getExternalInvoker();

        // Null when no flow state is available, and then every install check below falls through
        // to a copy.
        PDFlowManager.FlowStateBean bean = referenceRetriever.getFlowStateBean();

		DDFResult_PD res = null;
		String cmdDisplay = null;

		try
		{
			// Each argument is resolved through Utils together with the retriever rather than read
			// straight from the property.
			String ipaddress = Utils.getStateRecordProperty(
					state.getProperty("ipaddress"), referenceRetriever);
			String username = Utils.getStateRecordProperty(
					state.getProperty("username"), referenceRetriever);
			String password = Utils.getStateRecordProperty(
					state.getProperty("password"), referenceRetriever);

			// Copy the remote executor jars to the DS unless already installed there
			if (bean == null || !bean.isInstalledRemoteExec(ds_ipaddress,
					"jlanclient.jar"))
			{
				Utils.copyJarToDS("jlanclient.jar", extInvoker);
				if (bean != null)
					bean.addRemoteExecInstalled(ds_ipaddress, "jlanclient.jar");
			}
			if (bean == null || !bean.isInstalledRemoteExec(ds_ipaddress,
					"ssh.jar"))
			{
				Utils.copyJarToDS("ssh.jar", extInvoker);
				if (bean != null)
					bean.addRemoteExecInstalled(ds_ipaddress, "ssh.jar");
			}
			if (bean == null || !bean.isInstalledRemoteExec(ds_ipaddress,
					"remoteaccess.jar"))
			{
				Utils.copyJarToDS("remoteaccess.jar", extInvoker);
				if (bean != null)
					bean.addRemoteExecInstalled(ds_ipaddress, "remoteaccess.jar");
			}
			if (bean == null || !bean.isInstalledRemoteExec(ds_ipaddress,
					"remoteexec.jar"))
			{
				Utils.copyJarToDS("remoteexec.jar", extInvoker);
				if (bean != null)
					bean.addRemoteExecInstalled(ds_ipaddress, "remoteexec.jar");
			}

			// The script itself is copied by a separate utility, and its DS path is then looked up
			// so it can lead the command line.
			if (bean == null || !bean.isInstalledRemoteExec(ds_ipaddress, "remoteexec"))
			{
				Utils.copyScriptToDS("remoteexec", extInvoker);
				if (bean != null)
					bean.addRemoteExecInstalled(ds_ipaddress, "remoteexec");
			}

			String scriptTrgtPath = Utils
					.getScriptToDSPath("remoteexec");
			
			List<String> copycmd = new ArrayList<String>();
			copycmd.add(scriptTrgtPath);
			copycmd.add("ipaddress=" + ipaddress);
			copycmd.add("protocol=windows");
			copycmd.add("username=" + username);
			copycmd.add("password=" + password);
			copycmd.add("operation=read_registry");
			// The registry path is wrapped in double quotes so it reaches the script as one value.
			copycmd.add(REGISTRY_PATH + "=\"" + REGISTRY_UID + "\"");
			
			// deepToString gives "[a, b, c]". Removing every comma then yields "[a b c]" for the
			// log, which also strips any commas inside argument values.
			String[] cmdLineArray = copycmd.toArray(new String[0]);
			
			// The password is masked in the logged command line
			cmdDisplay = Arrays.deepToString(cmdLineArray)
					.replace("password=" + password, "password=****").replace(",", "");
			MYLOGGER.info("invoking: " + cmdDisplay);

			res = extInvoker.executeScript(cmdLineArray);
			MYLOGGER.finest("Result returned from remote executor " + res);
			// The return variables are copied into the state before the return code is checked, so
			// they are kept even when the step fails.
			List<StateRecordProperty> retValues = res.getReturnVariables();
			state.addProperties(retValues);

			String rc = Utils.getRemoteExecRC(res, referenceRetriever);
			if (rc == null || !rc.equals("success"))
			{
				state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
				state.setOutput(MSG_FAILED);
				state.setDetails(MSG_FAILED_DETAIL);
			}
			else
			{
				// On success this method sets neither output nor details; it only checks that a
				// "result" variable exists.
				StateRecordProperty resultValue = res.getReturnVariable("result");
				if (resultValue == null)
				{
					MYLOGGER.log(
							Level.SEVERE,
							"*** A failure occurred during remoteexec execution: could not retrieve result ***");
					state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
					state.setOutput(MSG_FAILED);
					state.setDetails(MSG_FAILED_DETAIL);
				}
			}
			
			// "0" means the script ran; a failed read shows up only in the status set above.
			return "0";
			
		} 
		catch (InvokerException e)
		{
			// The status is left unchanged here; only output and details record the failure.
			state.setOutput(MSG_FAILED);
			state.setDetails(MSG_FAILED_DETAIL);
			MYLOGGER.log(
					Level.WARNING,
					"*** A failure occurred during remoteexec execution ***",
					e);
		}

		return "1";
	}
}
