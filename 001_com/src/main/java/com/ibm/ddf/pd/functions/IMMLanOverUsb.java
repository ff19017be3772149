/*
 * Opens an SSH session on port 22 to the host named by the ipaddress, username and password
 * properties. It then runs the usbeth command to query, enable or disable the setting, chosen by
 * the method property. The connection outcome goes into remoteexec_RC as success, fail or
 * fail_auth, and the query outcome goes into a status property. The overall outcome goes into
 * result. Every path returns "0", so callers must read these properties to learn what happened.
 * Each input value is resolved through Utils.getStateRecordProperty with the given
 * referenceRetriever.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.sshexec.DDFSSHCLient;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft Ltd. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Ltd.\n\n\n")
public final class IMMLanOverUsb implements IPDFunction {
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private static final String OUTPUT_DISABLED = "disabled";
	private static final String OUTPUT_ENABLED = "enabled";
	/**
	 * The fallback status, used when stdout is null or contains neither keyword.
	 */
	private static final String OUPUT_UNKNOWN = "unknown";
	private static final String OUTPUT_STATUS = "status";
	private static IPDFunction instance = null;

	private IMMLanOverUsb() {
	}

	public static synchronized IPDFunction getInstance() {
		if (instance == null) {
			instance = new IMMLanOverUsb();
		}
		return instance;
	}

	@Override
	public String help() {
		return "HELP: IMMLanOverUsb";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {

		// Added first so it is present on every path; it keeps no value when argument lookup or
		// validation throws.
		StateRecordProperty remoteexecresult = new StateRecordProperty("remoteexec_RC");
		remoteexecresult.setType(StateRecordProperty.TYPE.string);
		state.addProperty(remoteexecresult);

		StateRecordProperty result = new StateRecordProperty("result");
		result.setType(StateRecordProperty.TYPE.string);

		try {
			String ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"), referenceRetriever);
			String username = Utils.getStateRecordProperty(state.getProperty("username"), referenceRetriever);
			String password = Utils.getStateRecordProperty(state.getProperty("password"), referenceRetriever);
			// A null or empty value for any of the three throws, which the outer catch turns into
			// result "fail".
			if (ipaddress == null || ipaddress.isEmpty() || username == null || username.isEmpty() || password == null
					|| password.isEmpty()) {
				throw new InvokerException("*** At least one argument not supplied ***");
			}

			// The method value is not validated; if it is null, the equals call below throws, and
			// the outer catch sets result "fail".
			String method = Utils.getStateRecordProperty(state.getProperty("method"), referenceRetriever);

			Properties properties = new Properties();
			properties.setProperty("ds.hostname", ipaddress);
			properties.setProperty("ssh.port", "22");
			properties.setProperty("ssh.username", username);
			properties.setProperty("ssh.password", password);
			ICommandClient client = null;

			try {
				// Building the client opens the connection; a failure here ends the function
				// without adding a result property.
				client = new DDFSSHCLient(properties);

			} catch (InvokerException e) {
				DDFResult res = e.getFailedFRestult();

				if (res == null) {
					remoteexecresult.setSimpleValue("fail");
					return "0";
				}

				int returnCode = res.getReturnCode();

				// Return code -12 is reported as fail_auth; any other code, or no result at all,
				// is reported as fail.
				if (returnCode == -12) {
					remoteexecresult.setSimpleValue("fail_auth");
					return "0";
				} else {

					remoteexecresult.setSimpleValue("fail");
					return "0";
				}

			}

			// connected to the IMM
			remoteexecresult.setSimpleValue("success");

			final String[] cmd_en = { "usbeth", "-en", "enabled" };
			final String[] cmd_ds = { "usbeth", "-en", "disabled" };
			final String[] cmd_query = { "usbeth" };
			DDFResult cmdResult = null;
			// Only a query adds a status property; enable and disable leave the status unset.
			if (method.equals("query")) {
				cmdResult = client.invokeCommand(cmd_query, DDFCache.getMediumTimeout());

				StateRecordProperty status = new StateRecordProperty("status");
				status.setType(StateRecordProperty.TYPE.string);

				if (cmdResult.getStdout() == null) {
					status.setSimpleValue(OUPUT_UNKNOWN);
					state.addProperty(status);

				} else if (cmdResult.getStdout().contains(OUTPUT_DISABLED)) {
					status.setSimpleValue(OUTPUT_DISABLED);
					state.addProperty(status);

				} else if (cmdResult.getStdout().contains(OUTPUT_ENABLED)) {
					status.setSimpleValue(OUTPUT_ENABLED);
					state.addProperty(status);
				} else {
					status.setSimpleValue(OUPUT_UNKNOWN);
					state.addProperty(status);
				}
			} else if (method.equals(OUTPUT_ENABLED))
				cmdResult = client.invokeCommand(cmd_en, DDFCache.getMediumTimeout());

			else if (method.equals(OUTPUT_DISABLED))
				cmdResult = client.invokeCommand(cmd_ds, DDFCache.getMediumTimeout());

			// cmdResult stays null when the method matches none of query, enabled or disabled;
			// then no command runs, yet result is still "success".
			if (cmdResult != null)
				MYLOGGER.info("command returned (stdout): "
						+ (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));

			result.setSimpleValue("success");
			state.addProperty(result);

			return "0";

		} catch (Exception e) {
			MYLOGGER.log(Level.WARNING,
					"*** Step completed with error due to an exception in IMM usbeth command ***", e);
			result.setSimpleValue("fail");
			state.addProperty(result);
			return "0";
		}
	}
}
