/*
 * Loads the catalogue of known problems and runs problem-resolution flows for them. The catalogue
 * is read lazily from one of two XML files, chosen by the "simulationOnly" configuration property.
 * Each problem id gets one flow template, parsed once from the flows folder and cached in
 * flowsMaster. Every start deep-clones that template, injects the descriptor's free data and
 * registers the clone in activeFlows under a generated id. Callers then pass that id to
 * getInitState, getNextState, getState, executeState and killActiveFlow, and each of these throws
 * PDException for an id that is not registered.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.pd.parser.XMLPDListParser;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PDModule implements IDDFPD {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	/**
	 * Directory only; loadDefinedProblems appends one of the two file names below.
	 */
	private static final String PATH_TO_PROBLEMS_LIST = DDFConstants.DDF_PD_FOLDER + File.separator + "problems" + File.separator;
	private static final String PROBLEM_LIST_FILENAME = "problems-list.xml";
	private static final String PROBLEM_LIST_SIM_FILENAME = "problems-list-sim.xml";

	private static final String DIR_OF_PD_FLOWS = DDFConstants.DDF_PD_FOLDER + File.separator + "flows" + File.separator;

	/**
	 * Templates keyed by problem id; they are only ever cloned, never run directly, so their
	 * states stay as parsed.
	 */
	private Map<String, PDFlowManager> flowsMaster;
	/**
	 * Running flow instances keyed by generated flow id; only killActiveFlow removes entries.
	 */
	private Map<String, PDFlowManager> activeFlows;

	/**
	 * One counter shared by all problems, so ids are unique within this module instance: starting
	 * problems "A" then "B" yields "A-1" and "B-2".
	 */
	private long subIndex;

	/**
	 * Stays null until the first getProblemList call.
	 */
	private PDProblemList problems = null;

	public PDModule() {
		flowsMaster = new HashMap<String, PDFlowManager>();
		activeFlows = new HashMap<String, PDFlowManager>();
		subIndex = 0;
	}

	@Override
	public PDProblemList getProblemList() throws PDException {
		// If loading throws, problems is left null, so the next call tries to load again.
		if (problems == null)
			loadDefinedProblems();

		return problems;
	}

	@Override
	public String startProblemResolution(PDProblemDescriptor problemDesc) throws PDException {
		String flowId = null;
		PDFlowManager flow = null;
		String problemId = problemDesc.getId();

		MYLOGGER.info(">>> starting problem resolution flow: " + problemDesc.getTitle());

		try {
			// The template is keyed only by problem id, so a later descriptor with the same id but
			// a different flow name reuses the first template.
			if (flowsMaster.get(problemId) == null) {
				flow = new PDFlowManager(DIR_OF_PD_FLOWS + problemDesc.getFlowName());
				flowsMaster.put(problemId, flow);
			}

			PDFlowManager flowTemplate = flowsMaster.get(problemId);

			// Cloning gives each run its own states, so property updates made by executeState do
			// not leak into the template or into other runs.
			PDFlowManager flowInstance = flowTemplate.deepClone();
			flowInstance.injectInput(problemDesc.getFreeData());
			// The id is generated only after clone and injection succeed, so a failed start does
			// not advance subIndex.
			flowId = generateUniqueFlowId(problemId);

			activeFlows.put(flowId, flowInstance);

			return flowId;
		} catch (Exception e) {
			MYLOGGER.log(Level.SEVERE, null, e);

			// PDExceptions pass through unchanged; any other exception is wrapped with its message
			// and cause.
			if (e instanceof PDException)
				throw (PDException) e;
			else
				throw new PDException(e.getMessage(), e);
		}
	}

	@Override
	public void killActiveFlow(String flowId) throws PDException {
		PDFlowManager flow = activeFlows.get(flowId);

		if (flow != null) {
			// Removing the map entry is the only cleanup done here.
			activeFlows.remove(flowId);
		} else {
			MYLOGGER.log(Level.SEVERE, "Invalid PD-flow identifier (" + flowId + ")");
			throw new PDException("Invalid PD-flow identifier (" + flowId + ")");
		}

	}

	@Override
	public StateRecord getInitState(String flowId) throws PDException {
		PDFlowManager flow = activeFlows.get(flowId);

		if (flow == null) {
			MYLOGGER.log(Level.SEVERE, "Invalid PD-flow identifier (" + flowId + ")");
			throw new PDException("Invalid PD-flow identifier (" + flowId + ")");
		}

		StateRecord initState = flow.getInitState();
		return initState;
	}

	@Override
	public StateRecord getNextState(String flowId, String processedStateId) throws PDException {
		PDFlowManager flow = activeFlows.get(flowId);

		if (flow == null) {
			MYLOGGER.log(Level.SEVERE, "Invalid PD-flow identifier (" + flowId + ")");
			throw new PDException("Invalid PD-flow identifier (" + flowId + ")");
		}

		StateRecord nextState = flow.getNextState(processedStateId);
		return nextState;
	}

	@Override
	public void executeState(String flowId, StateRecordUpdate update) throws PDException {
		PDFlowManager flow = activeFlows.get(flowId);
		StateRecord state;

		if (flow == null) {
			MYLOGGER.log(Level.SEVERE, "Invalid PD-flow identifier (" + flowId + ")");
			throw new PDException("Invalid PD-flow identifier (" + flowId + ")");
		}

		// The state id carried by the update selects which state of the flow is changed and then
		// run.
		if (update == null || update.getId() == null) {
			MYLOGGER.log(Level.SEVERE, "StateRecordUpdate doesn't include state Id or its null");
			throw new PDException("StateRecordUpdate doesn't include state Id or its null");
		}

		try {
			state = flow.getState(update.getId());
			if (state == null) {
				MYLOGGER.log(Level.SEVERE, "Invalid state Id");
				throw new PDException("Invalid state Id");
			}

			List<StateRecordProperty> updateList = update.getUpdateList();

			// update the state with key-values received as input
			if (updateList != null) {
				StateRecordProperty originalProp;
				for (StateRecordProperty prop : updateList) {
					originalProp = state.getProperty(prop.getKey());
					// Keys not already defined on the state are skipped silently, so an update can
					// only change existing properties.
					if (originalProp == null)
						continue;

					originalProp.setSimpleValue(prop.getSimpleValue());
					List<String> ls = null;
					if (prop.getValueList() != null) {
						// The copy keeps the state from sharing the caller's list.
						// Collections.copy needs a destination at least as long as the source, and
						// the copying constructor makes both the same length. A null value list in
						// the update clears the property's list.
						ls = new ArrayList<String>(prop.getValueList());
						Collections.copy(ls, prop.getValueList());
					}
					originalProp.setValueList(ls);
				}
			}

			String msg = "step id: " + state.getId() + ", function name: " + state.getClassName();
			MYLOGGER.log(Level.INFO, msg);
			msg = "step title: " + state.getTitle();
			MYLOGGER.log(Level.INFO, msg);

			// Runs after the property updates so the step sees the new values; output and details
			// are logged afterwards because the step sets them.
			flow.processAndInvoke(state.getId());

			msg = "step output: " + state.getOutput();
			MYLOGGER.log(Level.INFO, msg);
			msg = "step details: " + state.getDetails() + "\n";
			MYLOGGER.log(Level.INFO, msg);
		} catch (Exception e) {
			MYLOGGER.log(Level.SEVERE, null, e);

			// Every exception is wrapped here, including the PDException thrown above for an
			// unknown state id, which becomes the cause of a new PDException with the same
			// message.
			throw new PDException(e.getMessage(), e);
		}
	}

	@Override
	public StateRecord getState(String flowId, String stateId) throws PDException {
		PDFlowManager flow = activeFlows.get(flowId);

		if (flow == null) {
			MYLOGGER.log(Level.SEVERE, "Invalid PD-flow identifier (" + flowId + ")");
			throw new PDException("Invalid PD-flow identifier (" + flowId + ")");
		}

		StateRecord state = flow.getState(stateId);
		return state;
	}

	private String generateUniqueFlowId(String problemId) {
		// Pre-increment makes the first id end in "-1", never "-0".
		String id = problemId + "-" + (++subIndex);
		return id;
	}

	private void loadDefinedProblems() throws PDException {
		try {
			// Boolean.parseBoolean gives false for a missing property or any text other than
			// "true" in any case, so the regular problems list is the default.
			boolean simulatorOnly = Boolean.parseBoolean(DDFCache.getDdfConfigurationProps().getProperty("simulationOnly"));
			String filename = (simulatorOnly) ? PROBLEM_LIST_SIM_FILENAME : PROBLEM_LIST_FILENAME;
			InputStream is = new FileInputStream(new File(PATH_TO_PROBLEMS_LIST + filename));

			try {
				problems = XMLPDListParser.parseCategories(is);
			} finally {
				// The finally block closes the stream even when parsing throws.
				is.close();
			}
		} catch (Exception e) {
			MYLOGGER.log(Level.SEVERE, null, e);

			throw new PDException(e);
		}
	}

}
