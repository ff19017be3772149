/*
 * Copies the "communication" user preference and the default directory constant into the state
 * record as the communication and install_dir properties. On success it also adds a "result"
 * property of "success", sets the output and returns "0". If either value is null or empty, it
 * sets an error status, output and details, and returns "1".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Examplesoft\n\n(C) Copyright Examplesoft Ltd. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExamplesoft Ltd.\n\n\n")
public final class GetSMDFInfo implements IPDFunction {
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private static final String MSG_ERROR = "Error";
	private static final String MSG_CANT_GET_COMM = "Can't retrieve SMDF communication attribute";
	private static final String MSG_CANT_GET_INSTALLDIR = "Can't retrieve SMDF installation folder";
	private static final String MSG_COMPLETED = "Retrieved SMDF info";
	/**
	 * The property name under which the default directory is published.
	 */
	private static final String OUTPUT_DIR = "install_dir";

	private static IPDFunction instance = null;

	private GetSMDFInfo() {
	}

	public static synchronized IPDFunction getInstance() {
		if (instance == null) {
			instance = new GetSMDFInfo();
		}
		return instance;
	}

	@Override
	public String help() {
		return "HELP: GetSMDFInfo";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {
		// This property is added to the state only on the success path.
		StateRecordProperty success = new StateRecordProperty("result");
		//Results are provided in a simple value only
		success.setType(StateRecordProperty.TYPE.string);
		success.setSimpleValue("success");
		// The communication value comes from the user preference properties cached in DDFCache.
		String communication = DDFCache.getUserPrefsProps().getProperty("communication");
		String installDir = DDFConstants.DIRECTORY_PATH_DEFAULT;
		// The communication check comes first, so when both values are missing the details name
		// only the communication problem.
		if (communication != null && !communication.isEmpty()) {
			if (installDir != null && !installDir.isEmpty()) {

				// These two properties get no explicit type, unlike the result property.
				StateRecordProperty record = new StateRecordProperty("communication");
				//Results are provided in a simple value only
				record.setSimpleValue(communication);
				state.addProperty(record);

				record = new StateRecordProperty(OUTPUT_DIR);
				//Results are provided in a simple value only
				record.setSimpleValue(installDir);
				state.addProperty(record);

				state.setOutput(MSG_COMPLETED);
				state.addProperty(success);
			} else {
				// Can't continue without installation folder
				MYLOGGER.severe("*** " + MSG_CANT_GET_INSTALLDIR + "***");
				state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
				state.setOutput(MSG_ERROR);
				state.setDetails(MSG_CANT_GET_INSTALLDIR);
				success.setSimpleValue("fail");
				return "1";
			}
		} else {
			// Can't continue without communication protocol
			MYLOGGER.severe("*** " + MSG_CANT_GET_COMM + "***");
			// An empty string fails the same way as a missing value.
			state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
			state.setOutput(MSG_ERROR);
			state.setDetails(MSG_CANT_GET_COMM);
			success.setSimpleValue("fail");
			return "1";
		}
		return "0";
	}
}
