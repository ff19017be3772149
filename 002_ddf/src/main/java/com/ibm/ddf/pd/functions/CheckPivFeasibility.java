package com.ibm.ddf.pd.functions;

import com.ibm.ddf.consistency.compat.VRMF;
import com.ibm.ddf.invokers.InvokerException;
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

/**
 * 
 * Service Builder Plugin function for checking whether the piv paths can 
 * be installed on this director.
 * 
 * 
 * Parms: No variables are considered userinputs.
 * 
 * The following keys are considred state propeties which are determined by 
 * previous steps in your process..
 * 
 * supported_ds_versions, comma separated Director versions the pivs always apply to.
 * needs_check_ds_versions, comma separated Director versions that also need the piv directory check.
 * piv_directory, the piv directory, relative to ds.path.
 *
                                                                                                          
 * Result returned:                                                                                        
 *                                                                                                         
 * The output will contain the following general information:                                              
 *                                                                                                         
 * Passed: Piv Check Can Apply To This Director Version: 6.2.1.1                                          
 *                                                                                                         
 * It will also set the following attributes:                                                              
 *                                                                                                         
 * - result: success. The outcome of the action.                                    
 * - "version_error": in case of that pivs can't apply to this director version.     
 * 
 * <br> Returns "0" when the check passed, "1" otherwise.
 * 
 */

@Copyright
(
	"\n\nLicensed Materials - Property of Acme Ltd\n\n" +
	"(C) Copyright Acme Ltd 2013 All Rights Reserved.\n\n" +
	"US Government Users Restricted Rights - Use, duplication or\n" +
	"disclosure restricted by GSA ADP Schedule Contract with\n" +
	"Acme Ltd.\n\n\n"
)
public class CheckPivFeasibility implements IPDFunction {
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
		
	// Define the return messages for this class:

	
	private static final String MSG_VER_ERROR = "version_error";
		
	private static final String MSG_FAILED_DSVER = "Unable to retrieve Director version.";
	private static final String MSG_PIV_EXCEPTION = "Exception occured while check piv path.";
	private static final String MSG_PIV_CHECK_PASS = "Passed: Piv Check Can Apply To This Director Version: ";
	private static final String MSG_PIV_CHECK_OUTPUT = "Check Director Version";
	private static final String MSG_PIV_CHECK_UNPASS = "Failed : Piv Check Can Not Apply To This Director Version: ";
	private static final String SUPPORTED_DS_VERSIONS = "supported_ds_versions";
	private static final String NEEDS_CHECK_DS_VERSIONS = "needs_check_ds_versions";
	private static final String PIV_DIRECTORY = "piv_directory";
											    
	private static IPDFunction instance = null;
	
	
	/*************************************************************************************
	 * 
	 * Private constructor so we can implement this as a singleton.
	 * 
	 *************************************************************************************/
	private CheckPivFeasibility() {}

	/*************************************************************************************
	 * 
	 * Return my singleton object.
	 * 
	 *************************************************************************************/
	public static synchronized IPDFunction getInstance() {
		
		// synchronized keeps concurrent first calls from creating two instances. The object has no
		// fields, so one shared instance serves every state record.
		if(instance == null)
			instance = new CheckPivFeasibility();
		return instance;
	}

	/*************************************************************************************
	 * Return the help information.
	 *************************************************************************************/
	public String help() {
		return "HELP: Check Director Version for Piv Feasibility";
	}

	/*************************************************************************************
	 * Invoke this function against a given statecord. Return the results to the state 
	 * record.
	 * 
	 *************************************************************************************/
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {
		
		
		// Result property added to the state record when the check passes:
		
		StateRecordProperty success = new StateRecordProperty("result");
		success.setType(StateRecordProperty.TYPE.string); 
		success.setSimpleValue("success");
		
		
		VRMF dsVersion = DDFCache.getDirectorVersion();
		
		// A null version, or one whose release is 0, is treated as unavailable. The check then
		// returns "1" with output "fail" before either version list is read, and neither "result"
		// nor "version_error" is set.
		if (dsVersion == null || dsVersion.getRelease() == 0) {
			
			state.setOutput("fail");
			state.setDetails(MSG_FAILED_DSVER);
			return "1";
		}
		
		
		
		try{			
			// On false, the record gets a "version_error" property whose value is its own name,
			// and no "result" property. Output is the same text on pass and fail, so only details
			// and properties tell the outcomes apart.
			if (!checkDSVersion(state, referenceRetriever, dsVersion)) {
				state.setOutput(MSG_PIV_CHECK_OUTPUT);
				state.setDetails(MSG_PIV_CHECK_UNPASS + dsVersion);
				StateRecordProperty record = new StateRecordProperty(MSG_VER_ERROR);
				record.setType(StateRecordProperty.TYPE.string); 
				record.setSimpleValue(MSG_VER_ERROR);
				state.addProperty(record);
				return "1";
			}
			state.setOutput(MSG_PIV_CHECK_OUTPUT);
			state.setDetails(MSG_PIV_CHECK_PASS + dsVersion);
			
		}catch(InvokerException e) {
			// Raised from the piv directory check, which runs only when the version matched
			// needs_check_ds_versions. A supported version never reaches it.
			state.setOutput(MSG_PIV_CHECK_OUTPUT);
			state.setDetails(MSG_PIV_EXCEPTION);
			MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
			return "1";
		}
		
		
		// Added only here. Every failure path returns before this point, so "result" is present
		// exactly when "0" is returned.
		state.addProperty(success);
		return "0";
	}
	
	// Passes when dsVer equals an entry of supported_ds_versions, or equals an entry of
	// needs_check_ds_versions and the piv directory validates. The supported list is scanned
	// first, so a version listed in both skips the directory check. Because of the && order, the
	// directory is checked only for an entry whose version already matched.
	private boolean checkDSVersion(StateRecord state, IStateProperty referenceRetriever, VRMF dsVer) throws InvokerException {
	
		for (String verString : dsVesions(SUPPORTED_DS_VERSIONS, state, referenceRetriever)) {
			VRMF ver = new VRMF(verString);
			if (ver.equals(dsVer)) {
				return true;
			}
		}
		
		for (String verString : dsVesions(NEEDS_CHECK_DS_VERSIONS, state, referenceRetriever)) {
			VRMF ver = new VRMF(verString);
			if (ver.equals(dsVer) && checkPIVDirectory(state, referenceRetriever)) {
				return true;
			}
		}
				
		return false;
	}
	
	// A missing property gives an empty array, so the loops above find no match and the check
	// fails rather than throwing. Entries are split on commas only and passed to VRMF untrimmed.
	private String[] dsVesions(String queryVersionKey, StateRecord state, IStateProperty referenceRetriever) {
		String dsVersionsString = Utils.getStateRecordProperty(state.getProperty(queryVersionKey), referenceRetriever); 
			
		if (null == dsVersionsString) {
			return new String[0];
		} 
		
		return dsVersionsString.split(",");
	}
	
	// piv_directory is appended to ds.path with no separator inserted, so the stored relative path
	// has to carry its own. For example, "/opt/ds" plus "/piv" gives "/opt/ds/piv".
	private boolean checkPIVDirectory(StateRecord state, IStateProperty referenceRetriever) throws InvokerException {
		
		String directorBasePath = DDFCache.getUserPrefsProps().getProperty("ds.path");
		String pivPath = directorBasePath + Utils.getStateRecordProperty(state.getProperty(PIV_DIRECTORY), referenceRetriever); 	
			
		return 	(DDFCache.getConfigurationRetrieve().validateBasePath(pivPath));
	}
	
}
