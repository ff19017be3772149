/*
 * Reads the CIM and SLP port settings of one flex component, chosen by type and bay number,
 * through the shared CMM command-line invoker, and copies them into the step's state record as
 * four string properties. The type and baynumber inputs are resolved through
 * Utils.getStateRecordProperty and both are required. On success, "result" is set to success after
 * all four properties are added; a null invoker, a CLI failure or a bad bay number sets it to fail
 * instead. The method returns "0" on every path, so "result" is the only failure signal.
 */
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

public final class CMMPorts implements IPDFunction {

	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	/**
	 * Names of the four output properties; the port entries hold port numbers and the status
	 * entries hold the enabled flags, each as text.
	 */
	private final static String OUTPUT_CIM_PORT = "cim_port";
	private final static String OUTPUT_SLP_PORT = "slp_port";
	private final static String OUTPUT_SLP_STATUS = "slp_status";
	private final static String OUTPUT_CIM_STATUS = "cim_status";

	/**
	 * Single shared instance, created lazily; getInstance is synchronized so concurrent first
	 * calls cannot create two.
	 */
	private static IPDFunction instance = null;
	
	private CMMPorts() {
	}
	
	public synchronized static IPDFunction getInstance() {
        if(instance == null) {
            instance = new CMMPorts();
        }

        return instance;
    }
	
	@Override
	public String help() {
		return "HELP: CMMIfconfig";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {

		// Created before the try so the success path and both catch blocks can all record their
		// outcome in it.
		StateRecordProperty result = new StateRecordProperty("result");
		result.setType(StateRecordProperty.TYPE.string);
		
		try {
			
			String type = Utils.getStateRecordProperty(state.getProperty(
					"type"), referenceRetriever);
			String bayNumber = Utils.getStateRecordProperty(state.
					getProperty("baynumber"), referenceRetriever);

			//Throw an exception if the arguments are not valid
			if((type == null) || type.isEmpty() || (bayNumber == null) || 
					bayNumber.isEmpty()) {
				// Thrown as InvokerException so a missing type or bay number takes the same path
				// as a CLI failure: "result" is fail and "0" is returned.
				throw new InvokerException("*** At least one argument not " +
						"supplied ***");
			}

			CMMCLIInvoker invoker = DDFCache.getCMMInvoker();

			// If an invoker could not be created, then we have failed to connect to
			// the CMM for some reason and so we can fail the step now.
			if(invoker != null) {
				// Integer.parseInt rejects a bay number such as "x1" with NumberFormatException,
				// caught by the IllegalArgumentException handler. Because the four properties are
				// built only after ports returns, a throwing call leaves none of them in the state
				// record.
				PortsSpec ports = invoker.ports(RootSpec.FlexCompType.
						getCompType(type), Integer.parseInt(bayNumber));

				StateRecordProperty cimPort = new StateRecordProperty(
						OUTPUT_CIM_PORT);
				cimPort.setType(StateRecordProperty.TYPE.string);
				// The port number is stored as text via String.valueOf, for example 5988 becomes
				// "5988", so later steps compare strings, not numbers.
				cimPort.setSimpleValue(String.valueOf(ports.getCIMPort()));
				state.addProperty(cimPort);

				StateRecordProperty slpPort = new StateRecordProperty(
						OUTPUT_SLP_PORT);
				slpPort.setType(StateRecordProperty.TYPE.string);
				slpPort.setSimpleValue(String.valueOf(ports.getSLPPort()));
				state.addProperty(slpPort);

				StateRecordProperty cimStatus = new StateRecordProperty(
						OUTPUT_CIM_STATUS);
				cimStatus.setType(StateRecordProperty.TYPE.string);
				// The enabled flag is likewise turned into its text form with String.valueOf
				// before being stored.
				cimStatus.setSimpleValue(String.valueOf(ports.
						getCIMEnabled()));
				state.addProperty(cimStatus);

				StateRecordProperty slpStatus = new StateRecordProperty(
						OUTPUT_SLP_STATUS);
				slpStatus.setType(StateRecordProperty.TYPE.string);
				slpStatus.setSimpleValue(String.valueOf(ports.
						getSLPEnabled()));
				state.addProperty(slpStatus);

				// Reached only after all four properties have been added to the state record.
				result.setSimpleValue("success");
				state.addProperty(result);
			} else {
				// No port properties are written in this case; only "result" plus the user-facing
				// output and details carry the failure.
				result.setSimpleValue("fail");
				state.addProperty(result);
				state.setOutput("Failed to connect to the CMM");
				state.setDetails("Refer to logs for more details");
			}

			return "0";
		} catch (InvokerException e) {
			MYLOGGER.log(Level.WARNING, "*** Step completed with error due to failure in CMM ifconfig CLI ***", e);
			result.setSimpleValue("fail");
			state.addProperty(result);
			return "0";
		} catch(IllegalArgumentException e) {
			MYLOGGER.log(Level.WARNING, "*** Step completed with error due to an IllegalArgumentException ***", e);
			result.setSimpleValue("fail");
			state.addProperty(result);
			return "0";
		}

	}

}
