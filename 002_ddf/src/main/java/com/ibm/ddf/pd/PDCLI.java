/*
 * Runs problem determination from the command line: it prints help for one id, lists every health
 * test and problem, or walks one flow step by step on the console. invoke stores the product
 * instance and its PD and health modules in static fields and copies the raw arguments into
 * newArgList. It then lets processArguments set printHelp, listProblems and problemId and strip
 * the options it consumed, and dispatches on those flags. Ids that start with "1." pick a health
 * test by its one-based position; any other id is looked up by category and full id in the PD
 * problem list. The two flow runners share one loop: show the step, read answers from STDIN
 * according to the step status, execute the step, then ask for the next state until none comes
 * back.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.DDFFactory;
import com.ibm.ddf.DDFModuleCLI;
import com.ibm.ddf.IDDF;
import com.ibm.ddf.consistency.ConsistencyCLI;
import com.ibm.ddf.health.DDFHealthTest;
import com.ibm.ddf.health.DDFHealthTestException;
import com.ibm.ddf.health.DDFHealthTestList;
import com.ibm.ddf.health.IDDFHealth;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.ngp.NGP;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class PDCLI extends DDFModuleCLI {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	/**
	 * Key of the step property whose label holds the yes/no question; processUserDecision writes
	 * the answer back under the same key.
	 */
	private static final String PROP_KEY_QUESTION = "question";

	/**
	 * These are set during invoke and read by the private helpers instead of being passed as
	 * parameters; being static, they are shared by every PDCLI instance.
	 */
	private static IDDF ddf;
	private static IDDFPD pdModule;
	private static IDDFHealth healthModule;
	private static boolean listProblems = false;
	/**
	 * An id such as "1.3" or "2.4": the text before the first dot selects the health-test list
	 * ("1") or a problem category. It stays null unless -run or --help supplied one, and then
	 * runPDFlow prompts for it.
	 */
	private static String problemId;
	private boolean printHelp = false;
	/**
	 * The arguments minus the tokens processArguments consumed; this list is what gets forwarded
	 * to ConsistencyCLI.
	 */
	private List<String> newArgList;
	/** One reader for every prompt, so answers piped in together are not lost between prompts. */
	private static final Scanner STDIN = new Scanner(System.in);

	public PDCLI() {
	}

	/**
	 * Returns 22 when the product instance or its modules cannot be obtained, the
	 * invalid-arguments code when parsing fails, the action's own code when it is nonzero, and
	 * otherwise the code held by DDFCache.
	 */
	@Override
	public int invoke(final String[] args) {

		// get DDF instance
		try {
			ddf = DDFFactory.getInstance()
					.getProductSolutionInstance();
			// get PD Module
			pdModule = ddf.getPDModule();
			healthModule = ddf.getHealthModule();
		} catch (InvokerException e) {
			MYLOGGER.severe("*** " + e.getMessage() + " ***");
			DDFLogUtils.printAndLog(Level.SEVERE,
					PDConstants.FAILED_MISSING_INSTANCE);
			return 22;
		}

		// Must be built before processArguments runs, because processArguments removes the
		// consumed tokens from this list.
		newArgList = new LinkedList<String>(Arrays.asList(args));

		// process the arguments
		if (!processArguments(args)) {
			// validate the arguments
			printUsage();
			return DDFConstants.ERROR_INV_EXEC_ARGS;
		}

		int result = 0;
		if (printHelp) {
			try {
				// printHelp is only set together with problemId, so problemId is not null here. A
				// health test prints its help page, or its details when the help is missing or
				// blank.
				if (problemId.startsWith("1.")) {
					DDFHealthTest desc = getHealthTestDesc();
					String helpPage = desc.getHelp();
					if (helpPage == null || "".equals(helpPage.trim())) {
						String details = desc.getDetails();
						DDFLogUtils
								.printConsoleMessage((details == null) ? ""
										: details);
					} else {
						DDFLogUtils.printConsoleMessage(helpPage);
					}
				} else {
					PDProblemDescriptor desc = getProblemDesc();
					DDFLogUtils.printConsoleMessage(desc.getDetails());
				}
			} catch (Exception e) {

				// Any lookup failure, including an unknown id, turns into exit code 1 on this
				// path.
				result = 1;
				MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
			}
		} else if (listProblems) {
			result = listProblems();
		} else {
			result = runPDFlow();
		}

		if (result != 0) {
			return result;
		}
		// Every action returned 0, so the process result is whatever DDFCache reports.
		return DDFCache.getReturnCode();
	}

	/**
	 * Prints health tests first, then each category title with its problems under their own ids.
	 * Returns 1 if either list cannot be loaded; when only the problem list fails, the health
	 * tests have already been printed.
	 */
	private int listProblems() {
		// print automatic Health test
		DDFHealthTestList healthList;
		try {
			healthList = healthModule.getHealthTestList();
		} catch (DDFHealthTestException ex) {
			MYLOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			return 1;
		}

		int i = 0;
		DDFLogUtils.printAndLog(Level.INFO, "Automatic Health Tests");
		for (DDFHealthTest test : healthList) {
			// Pre-increment makes the numbering one-based: the first test prints as "1.1)", and
			// getHealthTestDesc maps "1.1" back to index 0.
			String msg = "\t1." + ++i + ") " + test.getName();
			DDFLogUtils.printAndLog(Level.INFO, msg);
		}

		// print all problems
		PDProblemList probList = null;
		try {
			// get problem list
			probList = pdModule.getProblemList();
		} catch (PDException ex) {
			MYLOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			return 1;
		}

		// Problems keep the ids the PD module gives them; unlike health tests, they are not
		// renumbered here.
		for (PDProblemCategory category : probList) {
			DDFLogUtils.printAndLog(Level.INFO, category.getTitle());
			for (i = 0; i < category.getProblemListSize(); i++) {
				PDProblemDescriptor probDesc = category.getProblem(i);
				String msg = "\t" + probDesc.getId() + ") "
						+ probDesc.getTitle();
				DDFLogUtils.printAndLog(Level.INFO, msg);
			}
		}

		return 0;
	}

	private int runPDFlow() {

		// With no id from the command line, the list is shown and one whitespace-delimited token
		// from standard input becomes the id.
		if (problemId == null) {
			if (listProblems() != 0) {
				return 1;
			}

			DDFLogUtils.printAndLog(Level.INFO, "\nenter problem id: ");

			// get problem id
			Scanner in = STDIN;
			problemId = in.next();
		}

		try {
			if (problemId.startsWith("1.")) {
				// Precedence groups this as (not NGP and id "1.1") or (NGP and id "1.5"); that
				// test goes to ConsistencyCLI instead of the health flow. remove both strips
				// "-cmm" from the forwarded arguments and passes whether it was present.
				if (!(ddf instanceof NGP) && "1.1".equals(problemId.trim())
						|| ddf instanceof NGP && "1.5".equals(problemId.trim())) {
					ConsistencyCLI oldCLI = new ConsistencyCLI(
							newArgList.remove("-cmm"));
					return oldCLI.invoke(newArgList.toArray(new String[0]));
				}
				DDFHealthTest healthTestDesc = getHealthTestDesc();
				return runHealth(healthTestDesc);
			}
			PDProblemDescriptor problemDesc = getProblemDesc();
			return runPD(problemDesc);
		} catch (PDException e) {
			MYLOGGER.log(Level.SEVERE, e.getMessage());
			return 1;
		} catch (DDFHealthTestException e) {
			MYLOGGER.log(Level.SEVERE, e.getMessage());
			return 1;
		} catch (Exception e) {
			MYLOGGER.log(Level.SEVERE, e.getMessage());
			return 12;
		}
	}

	private PDProblemDescriptor getProblemDesc() throws Exception {
		// For "2.4" the category is "2", but the problem must then match the full, untrimmed id
		// "2.4". An id without a dot uses the whole string as its category.
		String[] id = problemId.split("\\.");
		String catId = id[0].trim();

		// get problem list
		PDProblemList probList = pdModule.getProblemList();

		for (PDProblemCategory category : probList) {
			// find the category object
			if (category.getId().equals(catId)) {
				for (int i = 0; i < category.getProblemListSize(); i++) {
					PDProblemDescriptor prob = category.getProblem(i);
					if (prob.getId().equals(problemId)) {
						return prob;
					}
				}
			}
		}
		throw new Exception("Problem Id doesn't exist");
	}

	private DDFHealthTest getHealthTestDesc() throws Exception {
		String[] id = problemId.split("\\.");
		// For "1.3", id[1] is "3" and the test at index 2 is returned. A missing or non-numeric
		// part after the dot throws before the range check.
		Integer probId = Integer.valueOf(id[1].trim());
		DDFHealthTestList healthList = healthModule.getHealthTestList();

		// Only 1 through the list size pass; 0, negatives and larger numbers fall through to the
		// exception.
		if (probId - 1 >= 0 && probId - 1 < healthList.size()) {
			return healthList.get(probId - 1);
		}
		throw new Exception("Problem Id doesn't exist");
	}

	/**
	 * Returns the invalid-arguments code for a null test, 1 on any health or PD error, and 0 once
	 * getNextState returns null.
	 */
	private int runHealth(DDFHealthTest test) {
		String flowId = null;
		StateRecord state = null;
		try {
			// get state obj based on problem ID
			if (test == null) {
				MYLOGGER.log(Level.SEVERE, "Uknown PD flow ID");
				return DDFConstants.ERROR_INV_EXEC_ARGS;
			}

			// start state
			flowId = healthModule.startExecuteTest(test.getId());
			state = healthModule.getInitState(flowId);

			if (state == null) {
				MYLOGGER.log(Level.SEVERE, "No initial state for flow Id '"
						+ flowId + "'");
				return 1;
			}

		} catch (DDFHealthTestException ex) {
			return 1;
		}

		// get all args from state and print them
		String msg = null;
		try {
			do {
				msg = "\nstep id: " + state.getId();
				DDFLogUtils.printAndLog(Level.INFO, msg);

				// get step title
				msg = state.getTitle();
				DDFLogUtils.printAndLog(Level.INFO, msg);

				// collect properties
				List<StateRecordProperty> updateList = null;

				// A step with any other status gets a null update list and is executed without
				// user values.
				if (StateRecord.STATUS.STEP_USER_INPUT.equals(state.getStatus())) {
					updateList = processInput(state);
				} else if (StateRecord.STATUS.STEP_YES_NO_CANCEL_DIALOG.equals(state
						.getStatus())) {
					updateList = processUserDecision(state);
				} else if (StateRecord.STATUS.STEP_INSTRUCTION_DIALOG.equals(state
						.getStatus())) {
					updateList = processUserInstruction(state);
				}

				// execute the step with the new arguments
				StateRecordUpdate stateUpdate = new StateRecordUpdate(
						state.getId(), updateList);
				healthModule
						.executeStep(flowId, stateUpdate);

				// print output
				msg = "step output [" + state.getOutput() + "]";
				DDFLogUtils.printAndLog(Level.INFO, msg);
				// print details
				msg = "step details [" + state.getDetails() + "]";
				DDFLogUtils.printAndLog(Level.INFO, msg);

				// Get next state
				state = healthModule.getNextState(flowId,
						state.getId());

			} while (state != null);

		} catch (DDFHealthTestException ex) {
			MYLOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			return 1;
		} catch (PDException e) {
			MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
			return 1;
		}

		msg = "\nfinished";
		DDFLogUtils.printAndLog(Level.INFO, msg);
		return 0;
	}

	/**
	 * Same step loop as runHealth, driven by the PD module. The flow is also terminated, on normal
	 * completion and when a step fails.
	 */
	private int runPD(PDProblemDescriptor probDesc) {
		String flowId = null;
		StateRecord state = null;
		try {
			// get state obj based on problem ID
			if (probDesc == null) {
				MYLOGGER.log(Level.SEVERE, "Uknown PD flow ID");
				return DDFConstants.ERROR_INV_EXEC_ARGS;
			}

			// start state
			flowId = pdModule.startProblemResolution(probDesc);
			state = pdModule.getInitState(flowId);

			if (state == null) {
				MYLOGGER.log(Level.SEVERE, "No initial state for flow Id '"
						+ flowId + "'");
				// The flow has already been started here, so it is terminated before returning.
				pdModule.killActiveFlow(flowId);
				return 1;
			}

		} catch (PDException ex) {
			// Only the first versioning message is printed, and only when the exception carries a
			// versioning result; in every other case this path prints nothing before returning 1.
			String versionMessage = ex.getVersioningResult() == null ? null
					: ex.getVersioningResult().getMessages().get(0);
			if (versionMessage != null && !versionMessage.isEmpty()) {
				DDFLogUtils.printAndLog(Level.WARNING, versionMessage);
			}
			return 1;
		}

		// get all args from state and print them
		String msg = null;
		try {
			do {
				msg = "\nstep id: " + state.getId();
				DDFLogUtils.printAndLog(Level.INFO, msg);

				// get step title
				msg = state.getTitle();
				DDFLogUtils.printAndLog(Level.INFO, msg);

				// collect properties
				List<StateRecordProperty> updateList = null;

				if (StateRecord.STATUS.STEP_USER_INPUT.equals(state.getStatus())) {
					updateList = processInput(state);
				} else if (StateRecord.STATUS.STEP_YES_NO_CANCEL_DIALOG.equals(state
						.getStatus())) {
					updateList = processUserDecision(state);
				} else if (StateRecord.STATUS.STEP_INSTRUCTION_DIALOG.equals(state
						.getStatus())) {
					updateList = processUserInstruction(state);
				}

				// execute the state with the new arguments
				StateRecordUpdate stateUpdate = new StateRecordUpdate(
						state.getId(), updateList);
				pdModule.executeState(flowId, stateUpdate);

				// print output
				msg = "step output [" + state.getOutput() + "]";
				DDFLogUtils.printAndLog(Level.INFO, msg);
				// print details
				msg = "step details [" + state.getDetails() + "]";
				DDFLogUtils.printAndLog(Level.INFO, msg);

				// Get next state
				state = pdModule.getNextState(flowId, state.getId());

			} while (state != null);

		} catch (PDException ex) {
			MYLOGGER.log(Level.SEVERE, ex.getMessage(), ex);
			try {
				pdModule.killActiveFlow(flowId);
			} catch (PDException e) {
				MYLOGGER.log(Level.SEVERE, "Could not terminate flow '" + flowId
						+ "'. ", e);
			}
			return 1;
		}

		try {
			// Reached only when every step ran without a PDException. A failure inside the loop
			// terminates the flow and returns before this point.
			pdModule.killActiveFlow(flowId);
		} catch (PDException e) {
			MYLOGGER.log(Level.SEVERE, "Could not terminate flow '" + flowId
					+ "'. ", e);
			return 1;
		}

		msg = "\nfinished";
		DDFLogUtils.printAndLog(Level.INFO, msg);
		return 0;
	}

	/**
	 * Lists only the label-type properties, numbered from 1, then reads one token. "abort" ends
	 * the whole process with status 0 and any answer other than "done" ends it with status 1, both
	 * compared case-insensitively. "done" returns an empty update list.
	 */
	private List<StateRecordProperty> processUserInstruction(StateRecord state) {

		DDFLogUtils.printAndLog(Level.INFO,
				"Please do the following action(s):");
		int co = 0;
		// print all instructions
		for (StateRecordProperty prop : state.getProperties()) {
			if (StateRecordProperty.TYPE.label.equals(prop.getType())) {
				DDFLogUtils
						.printAndLog(Level.INFO, "\t" + ++co + ". "
								+ prop.getLabel());
			}
		}

		// ask user reponse
		DDFLogUtils.printAndLog(Level.INFO, "[done|abort]: ");

		Scanner scan = STDIN;
		String userResponse = scan.next();

		// parse user response
		if ("abort".equalsIgnoreCase(userResponse)) {

			System.exit(0);
		} else if (!"done".equalsIgnoreCase(userResponse)) {
			System.exit(1);
		}
		// User made his action and responded 'done'
		return new ArrayList<StateRecordProperty>();

	}

	/**
	 * If the step has no "question" property, an empty question is printed and a new property with
	 * that key is created to carry the answer.
	 */
	private List<StateRecordProperty> processUserDecision(StateRecord state) {

		// get question arg
		String question = "";
		StateRecordProperty questionProp = state
				.getProperty(PROP_KEY_QUESTION);

		if (questionProp != null) {
			question = questionProp.getLabel();
		} else {
			questionProp = new StateRecordProperty(PROP_KEY_QUESTION);
		}
		DDFLogUtils.printAndLog(Level.INFO, question);

		// ask user decision
		DDFLogUtils.printAndLog(Level.INFO, "[yes|no]: ");

		Scanner scan = STDIN;
		String userResponse = scan.next();

		// parse user response
		if (null == userResponse) {
			MYLOGGER.log(Level.SEVERE, "invalid user input");
			return null;
		}

		// Only "yes", in any case, counts as Yes; any other token, such as "y", is recorded as No.
		if ("yes".equalsIgnoreCase(userResponse)) {
			questionProp.setSimpleValue("Yes");
		} else {
			questionProp.setSimpleValue("No");
		}

		List<StateRecordProperty> updateList = new ArrayList<StateRecordProperty>();
		updateList.add(questionProp);
		return updateList;
	}

	/**
	 * Prompts once per input property in the step's order, so piped answers must come in that
	 * order. Each answer goes into a new property with the same key rather than into the step's
	 * own property.
	 */
	private List<StateRecordProperty> processInput(StateRecord step)
			throws PDException {
		// User input properties
		// text input
		// IP
		// Number
		// Date
		// Password
		// List selection
		// Multi-list selection
		// Label - user instruction

		List<StateRecordProperty> args = step.getProperties();
		String msg = null;
		// get the user's input (update the state record arguments)
		List<StateRecordProperty> updateList = new ArrayList<StateRecordProperty>();
		StateRecordProperty tempProp = null;
		Scanner scan = STDIN;
		for (StateRecordProperty arg : args) {
			StateRecordProperty.TYPE type = arg.getType();
			if (StateRecordProperty.TYPE.text.equals(type)
					|| StateRecordProperty.TYPE.ip.equals(type)
					|| StateRecordProperty.TYPE.number.equals(type)
					|| StateRecordProperty.TYPE.date.equals(type)
					|| StateRecordProperty.TYPE.password.equals(type)) {
				// simple text, IP, number, date or password
				msg = arg.getLabel() + ": ";
				DDFLogUtils.printAndLog(Level.INFO, msg);
				// Each value is a single whitespace-delimited token; anything after a space is
				// left for the next prompt.
				String userTextInput = scan.next();
				tempProp = new StateRecordProperty(arg.getKey());
				tempProp.setSimpleValue(userTextInput);
				updateList.add(tempProp);
			} else if (StateRecordProperty.TYPE.label.equals(type)) {
				// user instruction
				msg = arg.getLabel() + " ";
				DDFLogUtils.printAndLog(Level.INFO, msg);
			} else if (StateRecordProperty.TYPE.sel.equals(type)) {
				// single choice list
				msg = arg.getLabel();
				DDFLogUtils.printAndLog(Level.INFO, msg);
				int i = 0;
				for (String option : arg.getStaticValues()) {
					msg = ++i + ". " + option;
					DDFLogUtils.printAndLog(Level.INFO, msg);
				}
				// prompt user
				msg = "Select number: ";
				DDFLogUtils.printAndLog(Level.INFO, msg);

				// get the selection
				int selectedNumber = scan.nextInt() - 1;
				// validate
				if (selectedNumber >= 0
						&& selectedNumber < arg.getStaticValues().size()) {
					// insert chosen value to list
					tempProp = new StateRecordProperty(arg.getKey());
					tempProp.setSimpleValue(arg.getStaticValues().get(
							selectedNumber));
					updateList.add(tempProp);
				} else {
					// An out-of-range choice stops the step loop; the calling runner catches it
					// and returns 1.
					throw new PDException("User invalid item selection");
				}
			} else if (StateRecordProperty.TYPE.mul_sel.equals(type)) {
				// multiple choice list
				msg = arg.getLabel();
				DDFLogUtils.printAndLog(Level.INFO, msg);
				int i = 0;
				for (String option : arg.getStaticValues()) {
					msg = ++i + ". " + option;
					DDFLogUtils.printAndLog(Level.INFO, msg);
				}

				// get selected numbers
				// prompt user
				msg = "Select numbers (comma separeted): ";
				DDFLogUtils.printAndLog(Level.INFO, msg);

				// get the selection
				String numbers = scan.next();
				// For input "1,3", each entry is replaced in place: "1" becomes option 0 and "3"
				// becomes option 2. A blank entry, a non-number or a number outside 1 to size is
				// reported as a PDException.
				String[] selectedList = numbers.split(",");
				try {
					for (i = 0; i < (selectedList.length); i++) {
						selectedList[i] = arg.getStaticValues().get(
								Integer.parseInt(selectedList[i].trim()) - 1);
					}
				} catch (Exception e) {
					throw new PDException("User invalid items selection", e);
				}

				// insert chosen value to list
				tempProp = new StateRecordProperty(arg.getKey());
				// Repeats such as "2,2" are kept, so the same option can appear twice in the value
				// list.
				tempProp.setValueList(Arrays.asList(selectedList));
				updateList.add(tempProp);
			}
		}

		return updateList;
	}

	/**
	 * print the command line
	 */
	@Override
	public void printUsage() {
		// the product instance gives its own PD usage (NGP or not) for this key
		printUsage("USAGE_PD");
	}

	/**
	 * Options are matched case-insensitively. --help or -? must be followed by an id that does not
	 * start with "-"; otherwise usage is printed and the process exits with 0. -run takes the next
	 * token as the id only when it does not start with "-". Unrecognised tokens stay in
	 * newArgList.
	 */
	@Override
	public boolean processArguments(String[] args) {
		boolean isValid = true;
		List<String> processedArgs = new LinkedList<String>();

		// go over all the args
		if (args.length != 0) {
			for (int i = 0; i < args.length; i++) {
				if (args[i].equalsIgnoreCase("--help")
						|| args[i].equalsIgnoreCase("-?")) {
					// store for later delete
					processedArgs.add(args[i]);
					if (i + 1 < (args.length)) {
						if (!args[i + 1].startsWith("-")) {
							// Advancing i past the id keeps it from being examined as an option on
							// the next pass.
							i++;
							processedArgs.add(args[i]);
							printHelp = true;
							// get problem id
							problemId = args[i];
						} else {
							printUsage();
							System.exit(0);
						}
					} else {
						printUsage();
						System.exit(0);
					}
				}
				if (args[i].equalsIgnoreCase("-list_flows")) {
					// store for later delete
					processedArgs.add(args[i]);

					listProblems = true;
				}
				if (args[i].equalsIgnoreCase("-run")) {
					// store for later delete
					processedArgs.add(args[i]);
					if (i + 1 < (args.length)) {
						if (!args[i + 1].startsWith("-")) {
							i++;
							processedArgs.add(args[i]);
							// get problem id
							problemId = args[i];
						}
					}
				}
			}
		}

		// delete all processed arguments so pd will not get too many arguments
		// exception
		newArgList.removeAll(processedArgs);
		// removeAll drops every element equal to a consumed token, so a value that appears twice
		// is removed in both places.
		return isValid;
	}
}
