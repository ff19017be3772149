package com.ibm.ddf.pd;

import com.ibm.ddf.consistency.compat.CompatibilityManager;
import com.ibm.ddf.consistency.compat.VersioningResult;
import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.pd.parser.XMLPDFlowParser;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Represents a Flow, its current state, and the states
 * and imports parsed from its XML flow file.
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class Flow {
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	/**
	 * Static cache keyed by the import name as written, not by the full path. It is shared by
	 * every caller and is never cleared here.
	 */
	private static Map<String, Flow> cachedFlows = new HashMap<String, Flow>();
	
	private String flowName;
	private List<String> importList;
	/**
	 * Default starting state for a freshly parsed flow.
	 */
	public String currectState = "input";
	public Map<String, StateRecord> states;
	
	/**
	 * Leaves all fields null so deepClone can assign every one itself.
	 */
	private Flow() { // for using it only to clone other objects
		/* don't do anything here, otherwise it will set default values and one would have to reset them */
	}
	
	private Flow(String flowName) throws Exception {
		this.flowName = flowName;
		init();
	}
	
	/**
	 * @param rootDir each child flow is expected to be a relative path to {@code rootDir}
	 * @param imports
	 * @throws Exception
	 */
	public static void loadImport(String rootDir, List<String> imports) throws Exception {
		if(imports==null) {
			return;
		}
		for(String imprt: imports) {
			// A name already cached is skipped. This also stops the recursion when imports form a
			// cycle.
			if(cachedFlows.containsKey(imprt)) {
				MYLOGGER.log(Level.FINEST, "flow (import) already populated in cache '"+imprt+"'");
				continue;
			}
			MYLOGGER.log(Level.FINEST, "flow (import) is being loaded '"+imprt+"'");
			// The path is plain concatenation, so rootDir must end with a separator.
			Flow flow = new Flow(rootDir+imprt);
			// The flow is cached before its children load, so a cyclic import finds it and stops.
			cachedFlows.put(imprt, flow);
			
			List<String> childImportList = flow.getImportList();
			loadImport(rootDir, childImportList);
		}		
	}
	
	/**
	 * Retrieves a deep copy of a cached flow object.
	 * Flows are only available after {@code loadImport()} has loaded them.
	 * @param fileName file name of the flow needed
	 * @return
	 * @throws Exception
	 */
	public static Flow getFlow(String fileName) throws Exception { 
		Flow flow = cachedFlows.get(fileName);
		if(flow == null) {
			throw new Exception("couldn't find flow '"+fileName+"' in cache");
		} else {
			// A copy is returned so changes to currectState or states do not alter the cached
			// flow.
			Flow clonesFlow = flow.deepClone();
			return clonesFlow;
		}
	}
	
	public String getFlowName() {
		return flowName;
	}
	
	public List<String> getImportList() {
		return this.importList;
	}
	
	private void init() throws Exception {
		InputStream is = null;
		try {
			is = new FileInputStream(new File(flowName));
			StateRecord.RetParseData retData = XMLPDFlowParser.parseStates(is);
			/* retrieve data */
			this.states = retData.mStates;
			this.importList = retData.imports;

			// The versioning check runs only after parsing succeeds. A disallowed flow throws
			// PDException carrying the result.
			VersioningResult result = CompatibilityManager.isPDAllowed(retData);
			//trigger fatal versioning issues
			if (!result.isAllowed()) {
				throw new PDException("Flow failed versioning check",result);
			}
		} catch (FileNotFoundException e) {
			String msg = "Unable to find the file: "+flowName;
			MYLOGGER.log(Level.SEVERE, "***"+msg+"***", e);
			throw new Exception(msg,e);
		} catch (RuleParserException e) {
			String msg = "Syntax error--Unable to parser the file: "+flowName;
			MYLOGGER.log(Level.SEVERE, "***"+msg+"***", e);
			throw new Exception(msg,e);					
		} finally {
			if(is != null) {
				try {
					// A failure to close is only logged at FINEST and never replaces the original
					// exception.
					is.close();
				} catch (IOException e) {
					MYLOGGER.log(Level.FINEST, "unable to close '"+flowName+"'", e);
				}
			}
		}
	}
	
	private Flow deepClone() {
		Flow newFlow = new Flow();
		newFlow.flowName = this.flowName;
		newFlow.importList = new LinkedList<String>();
		// deepClone requires a non-null importList and states. Null state entries are dropped from
		// the copy.
		newFlow.importList.addAll(this.importList);
		newFlow.currectState = this.currectState;
		newFlow.states = new HashMap<String, StateRecord>();
		for(String stateId: this.states.keySet()) {
			StateRecord existingState = this.states.get(stateId);
			if(existingState!=null) {
				StateRecord clonedState = existingState.deepClone();
				newFlow.states.put(stateId, clonedState);
			}
		}
		return newFlow;
	}
}
