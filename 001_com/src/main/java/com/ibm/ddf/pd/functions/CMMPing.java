/*
 * Runs a ping from a chassis component, picked by the "type" and "baynumber" properties, to the
 * address in "ipaddress", using the shared CMM CLI invoker from DDFCache. The ping outcome goes
 * into the state as "ping_RC", while "result" tells whether the step itself ran. Missing
 * arguments, a non-numeric bay number, invoker errors or an absent invoker set result to "fail",
 * and invoke returns "0" whenever it completes, so the flow goes on.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.ngp.invokers.CMMCLIInvoker;
import com.ibm.ddf.ngp.invokers.RootSpec;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright(value = """


Licensed Materials - Property of IBM

(C) Copyright IBM Corp. 2013 All Rights Reserved.

US Government Users Restricted Rights - Use, duplication or
disclosure restricted by GSA ADP Schedule Contract with
IBM Corp.


""")
public final class CMMPing implements IPDFunction {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private static final String OUTPUT_PING = "ping_RC";
	private static IPDFunction instance = null;

	private CMMPing() {
	}

	/**
	 * Lazily creates the one shared instance; synchronized so two first calls at once cannot each
	 * build their own.
	 */
	public static synchronized IPDFunction getInstance() {
		if (instance == null) {
			// create instance
			instance = new CMMPing();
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
		return "HELP: CMMIfconfig";
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.ibm.ddf.pd.IPDFunction#invoke(com.ibm.ddf.pd.StateRecord,com.ibm
	 * .ddf.pd.IStateProperty)
	 */
	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {
		// Create the result state bean; its value is set to "success" or
		// "fail" later in the flow
		StateRecordProperty result = new StateRecordProperty("result");
		result.setType(StateRecordProperty.TYPE.string);
		try {

			// Get the arguments type and baynumber
			String type = Utils.getStateRecordProperty(
					state.getProperty("type"), referenceRetriever);
			String bayNumber = Utils.getStateRecordProperty(
					state.getProperty("baynumber"), referenceRetriever);

			// check if mandatory arguments are supplied
			if (type == null || type.isEmpty() || bayNumber == null
					|| bayNumber.isEmpty()) {
				// Integer.valueOf below throws NumberFormatException, a subclass of
				// IllegalArgumentException, so a bay number such as "A1" ends in the same catch
				// block as a missing argument.
				throw new IllegalArgumentException(
						"*** At least one argument not supplied ***");
			}

			// Get the destination IP address
			String ipaddress = Utils.getStateRecordProperty(
					state.getProperty("ipaddress"), referenceRetriever);

			// Get the CMM invoker instance
			CMMCLIInvoker invoker = DDFCache.getCMMInvoker();
			if (invoker != null) {
				DDFResult cmdResult = invoker.ping(
						RootSpec.FlexCompType.getCompType(type),
						Integer.valueOf(bayNumber), ipaddress);
				StateRecordProperty pingRC = new StateRecordProperty(
						OUTPUT_PING);
				pingRC.setType(StateRecordProperty.TYPE.string);
				// If ping command is successful the return code is 0
				if (cmdResult.getReturnCode() == 0) {
					pingRC.setSimpleValue("success");
				} else {
					pingRC.setSimpleValue("fail");
				}
				state.addProperty(pingRC);

				// result reports that the ping command ran, not that it reached the host: a return
				// code of 1 gives ping_RC "fail" but result "success".
				result.setSimpleValue("success");
				state.addProperty(result);
			} else {
				// If CMM Invoker instance is not valid
				result.setSimpleValue("fail");
				state.addProperty(result);
				// Only this branch sets output and details; the catch blocks below set just result
				// and log the exception.
				state.setOutput("Failed to connect to the CMM");
				state.setDetails("Refer to logs for more details");
			}
		} catch (InvokerException ie) {
			MYLOGGER.log(Level.WARNING,
					"*** Step completed with error due to failure in CMM ping CLI ***",
					ie);
			result.setSimpleValue("fail");
			state.addProperty(result);
			// Returning "0" here, as on the normal path, lets the flow continue after a logged
			// failure.
			return ("0");
		} catch (IllegalArgumentException e) {
			MYLOGGER.log(
					Level.WARNING,
					"*** Step completed with error due to an IllegalArgumentException ***",
					e);
			result.setSimpleValue("fail");
			state.addProperty(result);
			return ("0");
		}

		return ("0");
	}

}
