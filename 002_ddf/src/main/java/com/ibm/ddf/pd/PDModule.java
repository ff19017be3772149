/*
 * Serves problem-determination requests: it loads the catalogue of defined problems from an XML
 * file on first use, starts resolution flows for a chosen problem, and passes state queries and
 * step execution to that flow's PDFlowManager. Each started flow is kept in an in-memory map under
 * a generated id, and every later call looks the flow up by that id. When the id is absent, the
 * call logs the error and throws PDException. Callers first call startProblemResolution, then pass
 * the returned id to getInitState, executeState, getNextState and getState, and finally to
 * killActiveFlow to drop the flow.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.pd.parser.XMLPDListParser;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright
(                                                                                                                                                                                                                                    
"\n\nLicensed Materials - Property of IBM\n\n" + 
"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" + 
"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n"
)

public class PDModule implements IDDFPD {
	
	// Shared general logger; every error path below logs here before throwing.
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	//Names and locations of all needed resources
	private static final String PATH_TO_PROBLEMS_LIST = DDFConstants.DDF_PD_FOLDER + File.separator + "problems" + File.separator;
	// Catalogue file read when the simulationOnly configuration property does not parse as true.
	private static final String PROBLEM_LIST_FILENAME = "problems-list.xml";
	// Catalogue file read when the simulationOnly configuration property parses as true.
	private static final String PROBLEM_LIST_SIM_FILENAME = "problems-list-sim.xml";
	
	// Folder handed to each new PDFlowManager together with the problem's flow name.
	private static final String DIR_OF_PD_FLOWS = DDFConstants.DDF_PD_FOLDER + File.separator + "flows" + File.separator;
	
	// Null until the first getProblemList call, then cached for this instance; if loading throws
	// it stays null, so the next call tries again.
	private PDProblemList problems; //this is the full list of problems
	
	// Active flows keyed by the ids from generateUniqueFlowId; entries leave the map only through
	// killActiveFlow.
	private Map<String, PDFlowManager> activeFlows = new HashMap<String, PDFlowManager>();
	
	// Counter shared by all problems, so flow ids stay distinct within this instance even across
	// different problem ids.
	private long subIndex = 0;
	
	// Loads the catalogue lazily; later calls return the same cached PDProblemList object.
	@Override
	public PDProblemList getProblemList() throws PDException {
		if (problems == null) {
			loadDefinedProblems();
		}
		
		return problems;
	}


	// Builds a flow manager for the problem's flow and injects the problem's free data, and only
	// then creates an id and registers the flow. If construction or injection throws, no id is
	// used and nothing is registered. Any other exception is logged and wrapped in a PDException.
	@Override
	public String startProblemResolution(PDProblemDescriptor problemDesc) throws PDException 
	{
		String flowId = null;
		String problemId = problemDesc.getId();

		// debugging-
		MYLOGGER.info(">>> starting problem resolution flow: " + problemDesc.getTitle());
		// debugging-
		try {	
			PDFlowManager flowManager = new PDFlowManager(DIR_OF_PD_FLOWS, problemDesc.getFlowName());
			flowManager.injectInput(problemDesc.getFreeData());
			
			//generate a flow id based on the problem id (one problem can have many active flows)
			flowId = generateUniqueFlowId(problemId);
			
			// Registration is the last step, so a failed start never leaves a half-built flow in
			// the map.
			activeFlows.put(flowId, flowManager);
		}
		catch (Exception e)
		{
			MYLOGGER.log(Level.SEVERE, e.getMessage(), e); //get the parsing error displayed in the logs
			
			// A PDException is rethrown as is, so its message is not wrapped a second time.
			if (e instanceof PDException)
				throw (PDException)e;
			
			throw new PDException(e.getMessage(), e);
		}
		
		return flowId;
	}
	
	
	// An unknown id, including one already killed, is logged and raises PDException.
	@Override
	public void killActiveFlow(String flowId) throws PDException 
	{
		PDFlowManager flow = activeFlows.get(flowId);
		
		if (flow != null)
		{
			activeFlows.remove(flowId);
		}
		else
		{
			MYLOGGER.log(Level.SEVERE, "Invalid PD-flow identifier (" + flowId + ")");
			throw new PDException("Invalid PD-flow identifier (" + flowId + ")");
		}
	}
	
  
	// Returns whatever state the flow manager currently reports for this flow.
	@Override
	public StateRecord getInitState(String flowId) throws PDException {
		
		PDFlowManager flow = activeFlows.get(flowId);
		
		//verify flow
		if (flow == null)
		{
			MYLOGGER.log(Level.SEVERE, "Invalid PD-flow identifier (" + flowId + ")");
			throw new PDException("Invalid PD-flow identifier (" + flowId + ")");
		}
		
		StateRecord initState = flow.getCurrentState();

		return initState;
	}
	
	
	// Any failure in the manager is wrapped in PDException without being logged here.
	@Override
	public StateRecord getNextState(String flowId, String processedStateId) throws PDException {
		
		PDFlowManager flow = activeFlows.get(flowId);
		
		//verify flow
		if (flow == null)
		{
			MYLOGGER.log(Level.SEVERE, "Invalid PD-flow identifier (" + flowId + ")");
			throw new PDException("Invalid PD-flow identifier (" + flowId + ")");
		}
		
		StateRecord nextState = null;
		
		try {
			nextState = flow.getNextState(processedStateId);
		} catch (Exception e) {
			throw new PDException(e);
		}
		
		return nextState;
	}
	
	
	// Writes the update's values into the matching properties of the state named by
	// update.getId(), then has the flow manager process that state. A missing flow, a null update,
	// an update with a null id, or an unknown state id each raise PDException. A failure inside
	// the try block sets the state's status to STEP_COMPLETE_WITH_ERROR when the state was found.
	@Override
	public void executeState(String flowId, StateRecordUpdate update) throws PDException {
		
		PDFlowManager flow = activeFlows.get(flowId);
		
		//verify flow
		if (flow == null)
		{
			MYLOGGER.log(Level.SEVERE, "Invalid PD-flow identifier (" + flowId + ")");
			throw new PDException("Invalid PD-flow identifier (" + flowId + ")");
		}
		
		//verify update
		if ((update == null) || (update.getId() == null))
		{
			MYLOGGER.log(Level.SEVERE, "StateRecordUpdate doesn't include state Id or its null");
			throw new PDException("StateRecordUpdate doesn't include state Id or its null");
		}
		
		StateRecord state = null;
		
		try
		{
			// The lookup is inside the try block, so the "Invalid state Id" PDException below is
			// caught by the handler here and wrapped again. In that case state is null, so no
			// status is changed.
			state = flow.getState(update.getId());
			
			//verify state
			if (state == null)
			{
				MYLOGGER.log(Level.SEVERE, "Invalid state Id");
				throw new PDException("Invalid state Id");
			}
			
			//update the state
			List<StateRecordProperty> updateList = update.getUpdateList();
			if (updateList != null)
			{
				for (StateRecordProperty prop : updateList)
				{			
					// Each key is matched against the state's existing properties; update entries
					// with other keys do not add new properties.
					StateRecordProperty originalProp = state.getProperty(prop.getKey());
					if (originalProp == null) {
						// properties unknown to the state are ignored
						continue;
					}
					
					// The simple value is overwritten even when the update carries null, so a null
					// in the update clears it.
					originalProp.setSimpleValue(prop.getSimpleValue());
					
					List<String> ls = null;
					// The state gets its own ArrayList copy, so later changes to the caller's list
					// do not reach it; a null list in the update clears the state's list.
					if (prop.getValueList() != null) {
						ls = new ArrayList<String>(prop.getValueList());
						Collections.copy(ls, prop.getValueList());
					}
					originalProp.setValueList(ls);
				}
			}
			
			{
				// debugging
				String msg = "step id: " + state.getId() + ", function name: " + state.getClassName();
				MYLOGGER.log(Level.INFO, msg);

				msg = "step title: " + state.getTitle();
				MYLOGGER.log(Level.INFO, msg);
			}
			
			// The properties are written before this call, so the state already carries the new
			// values when the manager processes it.
			flow.process(state.getId());
			
			{
				// debugging
				String msg = "step output: " + state.getOutput();
				MYLOGGER.log(Level.INFO, msg);

				msg = "step details: " + state.getDetails() + "\n";
				MYLOGGER.log(Level.INFO, msg);
			}
		}
		catch (Exception e)
		{
			//we are here due to an unexpected internal error
			//so we will mark the state record as STATUS.STEP_COMPLETE_WITH_ERROR
			//and re-throw the exception
			if (state != null)
				state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
			
			//log & throw the exception
			MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
			
			// Every exception is logged and rethrown as PDException, including the PDException
			// thrown for an invalid state id above.
			throw new PDException(e.getMessage(), e);
		}
	}
	
	// Only the flow id is checked here; the state lookup result is returned exactly as the manager
	// gives it.
	@Override
	public StateRecord getState(String flowId, String stateId) throws PDException {
		
		PDFlowManager flow = activeFlows.get(flowId);
		
		//verify flow
		if (flow == null)
		{
			MYLOGGER.log(Level.SEVERE, "Invalid PD-flow identifier (" + flowId + ")");
			throw new PDException("Invalid PD-flow identifier (" + flowId + ")");
		}
		
		return flow.getState(stateId);
	}

	
	// Pre-increment means the first id is "<problemId>-1". Example: starting problem P7 twice
	// gives P7-1 and P7-2, and then starting P9 gives P9-3.
	private String generateUniqueFlowId(String problemId)
	{
		String id = problemId + "-" + (++subIndex);
		
		return id;
	}
	
	
	// Picks the catalogue file from the simulationOnly property and parses it into the problems
	// field. Boolean.parseBoolean yields true only for "true" in any letter case, so a missing
	// property selects the normal file. A missing file or a RuleParserException is logged with the
	// full path and rethrown as PDException.
	private void loadDefinedProblems() throws PDException
    {
    	//load the full list of problems from the problems folder
    	
        boolean simulatorOnly  = Boolean.parseBoolean(DDFCache.getDdfConfigurationProps().getProperty("simulationOnly"));
        
        String filename = simulatorOnly ? PROBLEM_LIST_SIM_FILENAME : PROBLEM_LIST_FILENAME;
        
        try
        {
        	// The path is the problems folder plus the chosen file name, for example
        	// .../problems/problems-list-sim.xml in simulation mode.
        	InputStream is = new FileInputStream(new File(PATH_TO_PROBLEMS_LIST + filename));
        	
        	try {
        		problems = XMLPDListParser.parseCategories(is);
        	} finally {
        		try {
        			// The stream is closed whether parsing succeeds or throws; a failure to close
        			// is only logged as a warning.
        			is.close();
        		} catch (IOException e) {
        			MYLOGGER.log(Level.WARNING, e.getMessage(), e);
        		}
        	}
        }
        catch (FileNotFoundException e)
        {
        	String msg = "***Unable to find the file: " + PATH_TO_PROBLEMS_LIST + filename + "***";
        	MYLOGGER.log(Level.SEVERE, msg, e);
        	throw new PDException(msg, e);
        }
        catch (RuleParserException e)
        {
        	String msg = "***Syntax error--Unable to parser the file: " + PATH_TO_PROBLEMS_LIST + filename + "***";
        	MYLOGGER.log(Level.SEVERE, msg, e);
        	throw new PDException(msg, e);
        }
    }
}
