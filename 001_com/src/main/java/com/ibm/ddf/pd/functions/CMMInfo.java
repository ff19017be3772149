package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.ngp.invokers.CMMCLIInvoker;
import com.ibm.ddf.ngp.invokers.InfoSpec;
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
public final class CMMInfo implements IPDFunction {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private static final String OUTPUT_SP_TYPE = "sp_type";
	private static final String OUTPUT_SERIAL = "serial";
	private static final String OUTPUT_MODEL = "model";
	
	private static IPDFunction instance = null;

	private CMMInfo() {}
	
	// Lazily creates the one shared instance. The constructor is private, so this is the only way
	// to get one, and synchronized keeps two threads from each creating one.
	public static synchronized IPDFunction getInstance() {
		if (instance == null) {
			// create instance
			instance = new CMMInfo();
		}
		return instance;
	}

	/* (non-Javadoc)
	 * @see com.ibm.ddf.pd.IPDFunction#help()
	 */
	@Override
	public String help() {
		return "HELP: CMMInfo";
	}

	/* (non-Javadoc)
	 * @see com.ibm.ddf.pd.IPDFunction#invoke(com.ibm.ddf.pd.StateRecord, com.ibm.ddf.pd.IStateProperty)
	 */
	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {
		//Create result state bean; its value is set to "success" or "fail" later in the flow
		StateRecordProperty result = new StateRecordProperty("result");
		result.setType(StateRecordProperty.TYPE.string);

		// Every path returns "0", so a caller learns of failure only from the "result" property,
		// which each error path sets to "fail".
		try {
			//Get the arguments type and baynumber  for normal chip and subtype and subbaynumber  for subchip
			String type = Utils.getStateRecordProperty(
					state.getProperty("type"), referenceRetriever);
			String bayNumber = Utils.getStateRecordProperty(
					state.getProperty("baynumber"), referenceRetriever);
			String subType = Utils.getStateRecordProperty(
					state.getProperty("subtype"), referenceRetriever);
			String subayNumber = Utils.getStateRecordProperty(
					state.getProperty("subbaynumber"), referenceRetriever);

			//check if mandatory arguments are supplied
			if (type == null || type.isEmpty() || bayNumber == null
					|| bayNumber.isEmpty()) {
				throw new IllegalArgumentException(
						"*** At least one argument not supplied ***");
			}

			//Get the CMM invoker instance
			CMMCLIInvoker invoker = DDFCache.getCMMInvoker();
			if (invoker != null) {
				// A non-numeric baynumber or subbaynumber makes Integer.valueOf throw
				// NumberFormatException. That is an IllegalArgumentException, so it ends in the
				// same "fail" branch as a missing argument.
				InfoSpec infoSpec;
				// The subcomponent call is used only when both subtype and subbaynumber are
				// non-empty. If only one of them is given, the top-level component is queried
				// instead.
				if (subType == null || subType.isEmpty() || subayNumber == null
						|| subayNumber.isEmpty()) {
					//call the info cli with normal component type and baynumber
					infoSpec = invoker.info(
							RootSpec.FlexCompType.getCompType(type),
							Integer.valueOf(bayNumber));
				} else {
					//call the info cli with normal and subcomponent type and baynumber
					infoSpec = invoker.info(
							RootSpec.FlexCompType.getCompType(type),
							Integer.valueOf(bayNumber),
							RootSpec.FlexCompType.getCompType(subType),
							Integer.valueOf(subayNumber));
				}
				// The info call runs before any output property is added, so when it throws, only
				// "result" reaches the state.
				String model = infoSpec.getMachineModel();
				String serial = infoSpec.getMachineSerial();
				// A null or empty model or serial becomes the "SMDF_EMPTY" marker, so neither
				// output is ever blank. sp_type gets no such replacement.
				if (model == null || model.isEmpty())
					model = "SMDF_EMPTY";
				if (serial == null || serial.isEmpty())
					serial = "SMDF_EMPTY";

				//set the properties bean for sp_type
				StateRecordProperty propBean = new StateRecordProperty(
						OUTPUT_SP_TYPE);
				propBean.setType(StateRecordProperty.TYPE.string);
				propBean.setSimpleValue(infoSpec.getServiceProcessorType()
						.toString());
				state.addProperty(propBean);
				MYLOGGER.log(Level.FINEST, OUTPUT_SP_TYPE + "="
						+ infoSpec.getServiceProcessorType());

				//set the state record property for model
				propBean = new StateRecordProperty(OUTPUT_MODEL);
				propBean.setType(StateRecordProperty.TYPE.string);
				propBean.setSimpleValue(model);
				state.addProperty(propBean);
				MYLOGGER.log(Level.FINEST, OUTPUT_MODEL + "=" + model);

				//set the state record property for serial
				propBean = new StateRecordProperty(OUTPUT_SERIAL);
				propBean.setType(StateRecordProperty.TYPE.string);
				propBean.setSimpleValue(serial);
				state.addProperty(propBean);
				MYLOGGER.log(Level.FINEST, OUTPUT_SERIAL + "=" + serial);

				result.setSimpleValue("success");
				state.addProperty(result);
			}
			else {
				//If CMM Invoker instance is not valid
				result.setSimpleValue("fail");
				state.addProperty(result);
				state.setOutput("Failed to connect to the CMM");
				state.setDetails("Refer to logs for more details");
			}
		} catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE,
					"*** Step completed with error due to failure in CMM info CLI ***",
					e);
			result.setSimpleValue("fail");
			state.addProperty(result);

			//the flow continues in case of invoker exception
			return ("0");
		} catch (IllegalArgumentException e) {
			MYLOGGER.log(
					Level.SEVERE,
					"*** Step completed with error due to an IllegalArgumentException ***",
					e);
			result.setSimpleValue("fail");
			state.addProperty(result);

			//the flow continues in case of illegal argument exception
			return ("0");
		}
		return ("0");
	}

}
