/*
 * Copies one file from the DS into the local reports folder and records its local path as a
 * "reference" string property. When the "communication" preference is "local", nothing is copied
 * and the reference is the given path. The remote path must contain '/' or '\'. It is split at the
 * last separator into a source directory and a file name for the command client. Missing
 * preferences, a missing communication setting or a missing command client return "1" without
 * setting output or details.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class ImportFile implements IPDFunction{
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private static final String REPORTS_DIR = DDFConstants.DDF_REPORTS_FOLDER + File.separator;
	private static final String FILE_NAME = "file";
	private static final String REFERENCE = "reference";
	private static final String RET_VAL_SUCCESS = "0";
	private static final String RET_VAL_FAIL = "1";
	private static IPDFunction instance = null;
	
	public static synchronized IPDFunction getInstance() {if (instance == null) {instance = new ImportFile();} return instance;}
	private ImportFile(){};

	
	@Override
	public String help() {
		return "HELP: imports file from the DS box to the local system";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty propertyRetriever) {
		// get the file name
		String file = Utils.getStateRecordProperty(state.getProperty(FILE_NAME), propertyRetriever);
		// The "file" argument is required; without it the step fails at once.
		if (file == null) {
			state.setOutput("fail");
			state.setDetails("Missing the 'file' argument");
			return RET_VAL_FAIL;
		}

		Properties userPrefProps = DDFCache.getUserPrefsProps();
		if (userPrefProps == null) {
			return RET_VAL_FAIL;
		}
		String communicationType = userPrefProps.getProperty("communication");
		if (communicationType == null) {
			return RET_VAL_FAIL;
		}
		// In local mode the path is passed on as given; unlike ImportDir, this file never trims
		// the path.
		if ("local".equals(communicationType)) {
			StateRecordProperty referenceProp = new StateRecordProperty(REFERENCE);
			referenceProp.setType(StateRecordProperty.TYPE.string);
			referenceProp.setSimpleValue(file);
			state.addProperty(referenceProp);
			state.setOutput("success");
			state.setDetails("the file is already on local '"+file+"'");
			return RET_VAL_SUCCESS;
		}
		
		// get the commandClient
		ICommandClient cmdClient = DDFCache.getCommandClient();
		if (cmdClient == null) {
			return RET_VAL_FAIL;
		}
		
		// Both separator kinds are searched, so Windows and Unix style paths are both accepted.
		int indexOfLastSlash = file.lastIndexOf('/');
		int indexOfLastBackSlash = file.lastIndexOf('\\');
		if (indexOfLastBackSlash < 0 && indexOfLastSlash <0){
			state.setOutput("fail");
			state.setDetails("a full file name is required '"+file+"'");
			return RET_VAL_FAIL;
		}
		// Example: "C:\reports\out.txt" splits at the backslash at index 10 into fileName
		// "out.txt" and sourceDir "C:\reports\", which keeps its trailing separator.
		int lastSlash = indexOfLastBackSlash > indexOfLastSlash ? indexOfLastBackSlash : indexOfLastSlash;
		String fileName = file.substring(lastSlash+1);
		String sourceDir = file.substring(0,lastSlash+1);
		
		try {
			// The arguments are the file name, then the remote directory, then the local
			// destination folder.
			cmdClient.getFile(fileName, sourceDir, REPORTS_DIR);
		} catch (InvokerException e) {
			state.setOutput("fail");
			state.setDetails("Failed to import remote file '"+file+"' into a local directory '"+REPORTS_DIR+"'");
			MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
			return RET_VAL_FAIL;
		}
    	
    	StateRecordProperty referenceProp = new StateRecordProperty(REFERENCE);
		referenceProp.setType(StateRecordProperty.TYPE.string);
		// The reference is built from the reports folder and the source file name.
		referenceProp.setSimpleValue(REPORTS_DIR + fileName);
		state.addProperty(referenceProp);
		state.setOutput("success");
		state.setDetails("Successfully imported file '"+file+"' into the local directory '"+REPORTS_DIR+"'");
		return RET_VAL_SUCCESS;
	}
}
