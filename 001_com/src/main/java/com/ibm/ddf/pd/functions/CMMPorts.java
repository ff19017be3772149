package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.ngp.invokers.CMMCLIInvoker;
import com.ibm.ddf.ngp.invokers.PortsSpec;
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

@Copyright (value = """


Licensed Materials - Property of IBM

(C) Copyright IBM Corp. 2013 All Rights Reserved.

US Government Users Restricted Rights - Use, duplication or
disclosure restricted by GSA ADP Schedule Contract with
IBM Corp.


""")
public final class CMMPorts implements IPDFunction {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private static final String OUTPUT_CIM_PORT = "cim_port";
	private static final String OUTPUT_SLP_PORT = "slp_port";
	private static final String OUTPUT_SLP_STATUS = "slp_status";
	private static final String OUTPUT_CIM_STATUS = "cim_status";

	private static IPDFunction instance = null;

	private CMMPorts() {
	}

	// Lazily creates the one shared instance. The constructor is private, and synchronized keeps
	// concurrent callers from creating two.
	public static synchronized IPDFunction getInstance() {
		if (instance == null) {
			// create instance
			instance = new CMMPorts();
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
		// Create result state bean; its value is set to "success" or "fail"
		// later in the flow
		StateRecordProperty result = new StateRecordProperty("result");
		result.setType(StateRecordProperty.TYPE.string);

		// Every path returns "0", so a caller learns of failure only from the "result" property.
		try {

			// Get the arguments type and baynumber
			String type = Utils.getStateRecordProperty(
					state.getProperty("type"), referenceRetriever);
			String bayNumber = Utils.getStateRecordProperty(
					state.getProperty("baynumber"), referenceRetriever);
			// check if mandatory arguments are supplied
			if (type == null || type.isEmpty() || bayNumber == null
					|| bayNumber.isEmpty()) {
				throw new IllegalArgumentException(
						"*** At least one argument not supplied ***");
			}

			// Get the CMM invoker instance
			CMMCLIInvoker invoker = DDFCache.getCMMInvoker();
			// The ports call runs before any output property is added, so a CLI failure leaves
			// only "result" in the state. Integer.parseInt throws NumberFormatException, an
			// IllegalArgumentException, for a non-numeric baynumber, so that case also ends as
			// "fail".
			if (invoker != null) {
				// Call the ports cli
				PortsSpec ports = invoker.ports(
						RootSpec.FlexCompType.getCompType(type),
						Integer.parseInt(bayNumber));

				// create the state record property bean for cim port and set
				// value
				String port = ports.getCIMPort();
				// A null or empty port becomes the "SMDF_EMPTY" marker, so the property is never
				// blank. The same applies to the SLP port below.
				if (port == null || port.isEmpty())
					port = "SMDF_EMPTY";

				StateRecordProperty propBean = new StateRecordProperty(
						OUTPUT_CIM_PORT);
				propBean.setType(StateRecordProperty.TYPE.string);
				propBean.setSimpleValue(port);
				// add the port bean to the state result
				state.addProperty(propBean);

				// create the state record property bean for slp port and set
				// value
				port = ports.getSLPPort();
				if (port == null || port.isEmpty())
					port = "SMDF_EMPTY";

				propBean = new StateRecordProperty(OUTPUT_SLP_PORT);
				propBean.setType(StateRecordProperty.TYPE.string);
				propBean.setSimpleValue(port);
				// add the port bean to the state result
				state.addProperty(propBean);

				// create the state record property bean for cim enabled and set
				// value
				propBean = new StateRecordProperty(OUTPUT_CIM_STATUS);
				propBean.setType(StateRecordProperty.TYPE.string);
				// The enabled flags get no "SMDF_EMPTY" replacement; String.valueOf stores their
				// text form.
				propBean.setSimpleValue(String.valueOf(ports.getCIMEnabled()));
				state.addProperty(propBean);

				// create the state record property bean for slp enabled and set
				// value
				propBean = new StateRecordProperty(OUTPUT_SLP_STATUS);
				propBean.setType(StateRecordProperty.TYPE.string);
				propBean.setSimpleValue(String.valueOf(ports.getSLPEnabled()));
				state.addProperty(propBean);

				// "result" is added only after all four port properties, so a state whose "result"
				// is "success" always carries them.
				result.setSimpleValue("success");
				state.addProperty(result);
			} else {
				// If CMM Invoker instance is not valid
				result.setSimpleValue("fail");
				state.addProperty(result);
				state.setOutput("Failed to connect to the CMM");
				state.setDetails("Refer to logs for more details");
			}
		} catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE,
					"*** Step completed with error due to failure in CMM ports CLI ***",
					e);
			result.setSimpleValue("fail");
			state.addProperty(result);
			// the flow continues in case of invoker exception
			return ("0");
		} catch (IllegalArgumentException e) {
			MYLOGGER.log(
					Level.SEVERE,
					"*** Step completed with error due to an IllegalArgumentException ***",
					e);
			result.setSimpleValue("fail");
			state.addProperty(result);
			// the flow continues in case of illegal argument exception
			return ("0");
		}
		return ("0");

	}

}
