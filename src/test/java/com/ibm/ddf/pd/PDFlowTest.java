package com.ibm.ddf.pd;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.ibm.ddf.pd.StateRecord.STATUS;
import com.ibm.ddf.utils.DDFConstants;

import java.io.File;
import java.nio.file.Paths;
import java.util.Collections;

import org.junit.Test;

public class PDFlowTest {

	private static final String DEMO = "src/test/resources/pd/demo-flow.xml";

	/** The flow name PDModule resolves under its flows folder. */
	private static String flowName(String file) {
		return Paths.get(DDFConstants.DDF_PD_FOLDER, "flows").relativize(new File(file).getAbsoluteFile().toPath()).toString();
	}

	private static StateRecordUpdate answer(String stateId, String key, String value) {
		StateRecordProperty prop = new StateRecordProperty(key);
		prop.setSimpleValue(value);
		return new StateRecordUpdate(stateId, Collections.singletonList(prop));
	}

	@Test
	public void flowRunsStepByStepAsTheCliDrivesIt() throws Exception {
		PDModule pd = new PDModule();
		PDProblemDescriptor problem = new PDProblemDescriptor("t.1", flowName(DEMO));
		String flowId = pd.startProblemResolution(problem);

		StateRecord state = pd.getInitState(flowId);
		assertEquals(STATUS.STEP_USER_INPUT, state.getStatus());
		pd.executeState(flowId, answer("ask", "name", "bob"));

		state = pd.getNextState(flowId, "ask");
		assertEquals("Confirm bob", state.getTitle());
		assertEquals("Continue with bob?", state.getProperty("question").getLabel());
		assertEquals(STATUS.STEP_YES_NO_CANCEL_DIALOG, state.getStatus());
		pd.executeState(flowId, answer("confirm", "question", "Yes"));

		state = pd.getNextState(flowId, "confirm");
		assertEquals(STATUS.STEP_INSTRUCTION_DIALOG, state.getStatus());
		pd.executeState(flowId, new StateRecordUpdate("do", null));
		// the step setting on exec_ret=0 gives output and status
		assertEquals("done for bob", state.getOutput());
		assertEquals(STATUS.STEP_COMPLETE_WITH_WARNING, state.getStatus());

		state = pd.getNextState(flowId, "do");
		pd.executeState(flowId, new StateRecordUpdate("end", null));
		assertEquals(STATUS.STEP_COMPLETE_OK, state.getStatus());
		assertNull(pd.getNextState(flowId, "end"));

		// a second run is a fresh copy of the flow; "No" goes back to a step that prompts again
		String second = pd.startProblemResolution(problem);
		pd.executeState(second, answer("ask", "name", "amy"));
		pd.getNextState(second, "ask");
		pd.executeState(second, answer("confirm", "question", "No"));
		state = pd.getNextState(second, "confirm");
		assertEquals("ask", state.getId());
		assertEquals(STATUS.STEP_USER_INPUT, state.getStatus());
		assertEquals("bob", pd.getState(flowId, "ask").getProperty("name").getSimpleValue());
	}

	@Test
	public void transitionsAndConditionalArgsFollowTheFlowRules() throws Exception {
		PDFlowManager flow = new PDFlowManager("src/test/resources/pd/", "branch-flow.xml");
		// simulated step: exec_ret=0 gives OK; contain, not and a missing key do not match
		flow.process("start");
		assertEquals(STATUS.STEP_COMPLETE_OK, flow.getCurrentState().getStatus());
		StateRecord cond = flow.getNextState("start");
		assertEquals("cond", cond.getId());
		assertEquals("x is 1", cond.getTitle());
		// only the args of the true <if> are loaded
		assertNotNull(cond.getProperty("simulated"));
		assertNull(cond.getProperty("real"));
		// a rel transition compares with the referenced value
		flow.process("cond");
		assertEquals("right", flow.getNextState("cond").getId());
	}
}
