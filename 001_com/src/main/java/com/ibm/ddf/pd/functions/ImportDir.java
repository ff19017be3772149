/*
 * Copies a directory from the DS into a subfolder of the local reports folder, named after the
 * directory's last path element. It records the local path as a "reference" string property. When
 * the "communication" preference is "local", nothing is copied and the reference is the given
 * path. Any failure returns "1", but missing preferences, a missing communication setting or a
 * missing command client return without setting output or details.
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

public final class ImportDir implements IPDFunction{
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private static final String REPORTS_DIR = DDFConstants.DDF_REPORTS_FOLDER + File.separator;
	private static final String DIR_NAME = "dir";
	private static final String REFERENCE = "reference";
	private static final String RET_VAL_SUCCESS = "0";
	private static final String RET_VAL_FAIL = "1";
	private static IPDFunction instance = null;
	
	public static synchronized IPDFunction getInstance() {if (instance == null) {instance = new ImportDir();} return instance;}
	private ImportDir(){};

	
	@Override
	public String help() {
		return "HELP: imports directory from the DS box to the local system";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty propertyRetriever) {
		// get the directory name
		String dir = Utils.getStateRecordProperty(state.getProperty(DIR_NAME), propertyRetriever);
		// The "dir" argument is required; without it the step fails before any preference or
		// client lookup.
		if (dir == null) {
			state.setOutput("fail");
			state.setDetails("Missing the 'dir' argument");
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
		// In local mode the path is used untrimmed, because trimming happens only on the remote
		// path below.
		if ("local".equals(communicationType)) {
			StateRecordProperty referenceProp = new StateRecordProperty(REFERENCE);
			referenceProp.setType(StateRecordProperty.TYPE.string);
			referenceProp.setSimpleValue(dir);
			state.addProperty(referenceProp);
			state.setOutput("success");
			state.setDetails("the direcotry is already on local '"+dir+"'");
			return RET_VAL_SUCCESS;
		}
		
		// get the commandClient
		ICommandClient cmdClient = DDFCache.getCommandClient();
		if (cmdClient == null) {
			return RET_VAL_FAIL;
		}
		
		dir = dir.trim();
		// A path with no separator of either kind is rejected, because the last element could not
		// be told apart from the rest.
		if (!dir.contains("/") && !dir.contains("\\")){
			state.setOutput("fail");
			state.setDetails("a full file name is required '"+dir+"'");
			return RET_VAL_FAIL;
		}
		// drop a trailing separator before taking the last path element
		String dirLastName = dir;
		if (dirLastName.endsWith("/") || dirLastName.endsWith("\\")) {
			dirLastName = dirLastName.substring(0,dirLastName.length()-1);
		}
		int indexOfLastSlash = dirLastName.lastIndexOf('/');
		int indexOfLastBackSlash = dirLastName.lastIndexOf('\\');
		// The later of the two separators wins, so paths that mix '/' and '\' still end at the
		// true last element.
		int index = indexOfLastSlash > indexOfLastBackSlash ? indexOfLastSlash : indexOfLastBackSlash;
		dirLastName = dirLastName.substring(index+1);
		String targetDir = REPORTS_DIR + dirLastName+File.separator;
		
		try {
			// The whole remote directory, taken from the trimmed path, is fetched into targetDir.
			cmdClient.getDirectory(dir, targetDir);
		} catch (InvokerException e) {
			state.setOutput("fail");
			state.setDetails("Failed to import remote directory '"+dir+"' into a local directory '"+targetDir+"'");
			MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
			return RET_VAL_FAIL;
		}
    	
    	// The reference points to the local copy and includes the trailing separator.
    	StateRecordProperty referenceProp = new StateRecordProperty(REFERENCE);
		referenceProp.setType(StateRecordProperty.TYPE.string);
		referenceProp.setSimpleValue(targetDir);
		state.addProperty(referenceProp);
		state.setOutput("success");
		state.setDetails("Successfully imported remote directory '"+dir+"' into the local directory '"+targetDir+"'");
		return RET_VAL_SUCCESS;
	}
}
