/*
 * Pings one flex component, chosen by type and bay number, through the shared CMM command-line
 * invoker, and records the outcome in the step's state record. The type, baynumber and optional
 * ipaddress inputs are resolved through Utils.getStateRecordProperty with the caller's
 * referenceRetriever. Two properties come out: ping_RC for the ping's own return code, and
 * "result" for whether the command could be run at all. Every path returns "0", so callers must
 * read "result" rather than the return value to learn whether the step failed.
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

public final class CMMPing implements IPDFunction {

	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	/**
	 * Name of the state property that reports whether the ping command returned code zero.
	 */
	private final static String OUTPUT_PING = "ping_RC";
	
	/**
	 * Single shared instance, created lazily; getInstance is synchronized so two threads calling
	 * it first at the same time cannot build two instances.
	 */
	private static IPDFunction instance = null;
	
	private CMMPing() {		
	}
	
	public synchronized static IPDFunction getInstance() {
        if(instance == null) {
            instance = new CMMPing();
        }

        return instance;
    }
	
	@Override
	public String help() {
		return "HELP: CMMIfconfig";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {

		// Created before the try so that the normal path and both catch blocks can set it to
		// success or fail.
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
				// Missing inputs are thrown as InvokerException so they reach the same handler as
				// a failed CLI call: "result" becomes fail and "0" is returned.
				throw new InvokerException("*** At least one argument not " +
						"supplied ***");
			}
			//Ip address is optional
			String ipaddress = Utils.getStateRecordProperty(state.
					getProperty("ipaddress"), referenceRetriever);

			CMMCLIInvoker invoker = DDFCache.getCMMInvoker();

			// If an invoker could not be created, then we have failed to connect to
			// the CMM for some reason and so we can fail the step now.
			if(invoker != null) {
				// Integer.valueOf throws NumberFormatException for a bay number such as "A2"; that
				// is an IllegalArgumentException, so the second catch handles it. The ipaddress
				// may still be null here and is passed on as is.
				DDFResult cmdResult = invoker.ping(RootSpec.FlexCompType.
					getCompType(type), Integer.valueOf(bayNumber), ipaddress);
				
				//Create a state property to represent whether the ping command 
				//was successful or not
				StateRecordProperty pingRC = new StateRecordProperty(
						OUTPUT_PING);
				pingRC.setType(StateRecordProperty.TYPE.string);

				// Only return code 0 counts as a successful ping; any other code, for example 1,
				// stores fail, while "result" below still becomes success because the command
				// itself ran.
				if(cmdResult.getReturnCode() == 0) {
					pingRC.setSimpleValue("success");
				} else {
					pingRC.setSimpleValue("fail");
				}
				
				state.addProperty(pingRC);

				result.setSimpleValue("success");
				state.addProperty(result);
			} else {
				// With no invoker, no ping_RC property is added; only "result" and the user-facing
				// output and details show the failure.
				result.setSimpleValue("fail");
				state.addProperty(result);
				state.setOutput("Failed to connect to the CMM");
				state.setDetails("Refer to logs for more details");
			}

			return "0";
		} catch (InvokerException e) {
			MYLOGGER.log(Level.WARNING, "*** Step completed with error due to failure in CMM ping CLI ***", e);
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
