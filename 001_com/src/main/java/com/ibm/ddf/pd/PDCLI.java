/*
 * Runs an interactive problem-determination session on the console against the PD module returned
 * by DDF. invoke validates the arguments first, then pdMainLoop lists the problem categories,
 * reads the user's category and problem choice, starts a flow and walks it one state at a time
 * until getNextState returns null. For each state, the handler matching its status prompts the
 * user and turns the answers into a StateRecordUpdate for executeState. All prompts share one
 * standard-input Scanner, and every path that started a flow tries to kill it before returning.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.DDF;
import com.ibm.ddf.DDFModuleCLI;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements the PD CLI.
 */
public class PDCLI extends DDFModuleCLI {

    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    // property key of the yes/no question answered by the user
    private static final String PROP_KEY_QUESTION = "question";

    // single reader of standard input shared by all prompts
    private static final Scanner STDIN_SCANNER = new Scanner(System.in);
    
    /**
     * {@inheritDoc}
     */
    @Override
    public int invoke(String[] args) {
        // Any rejected argument prints usage and ends with return code 12 before any flow is
        // started.
        if(!processArguments(args) ) {
            printUsage();
            return 12;
        }
        
        // A nonzero loop result is returned as it is; on success the process return code comes
        // from DDFCache instead of a fixed 0.
        int result = pdMainLoop();   
        if(result != 0) {
            return result;
        }
        
        return DDFCache.getReturnCode();
        
    }
    
    /**
     * Starts the main PD module flow
     * 
     * @return 0 on success, 1 on failure
     */
    private int pdMainLoop() {
        IDDFPD pdModule = DDF.getInstance().getPDModule();
        String msg = null;
        
        PDProblemList probList = null;
        StateRecord state = null;
        String flowId;
        try {
            // Ask user to choose a problem for DDF to solve for him
            // Instruct PD module to get the problem's flow
            probList = pdModule.getProblemList();
            // Categories and problems are shown numbered from 1, so the user's answers are
            // converted back to zero-based indexes below.
            for (int catNum = 0; catNum < probList.size(); catNum++) {
                PDProblemCategory cat = probList.get(catNum);
                msg = (catNum + 1) + ". " + cat.getTitle();
                DDFLogUtils.printAndLog(Level.INFO, msg);
                for (int i = 0; i < cat.getProblemListSize(); i++) {
                    msg = "\t" + (i + 1) + ". " + cat.getProblem(i).getTitle();
                    DDFLogUtils.printAndLog(Level.INFO, msg);
                }
            }

            Scanner input = STDIN_SCANNER;
            msg = "\nSelect category number [" + 1 + ".." + probList.size() + "]:";
            DDFLogUtils.printAndLog(Level.INFO, msg);
            // Entering 2 selects index 1. A non-integer entry makes nextInt throw
            // InputMismatchException, which the generic catch below turns into a return of 1.
            int catNum = input.nextInt() - 1;
            
            if (catNum < 0 || catNum >= probList.size()) {
                MYLOGGER.log(Level.SEVERE, "user seleceted category number out of range");
                return 1;
            }
            msg = "Select problem number [" + 1 + ".." + probList.get(catNum).getProblemListSize() + "]:";
            DDFLogUtils.printAndLog(Level.INFO, msg);
            int probNum = input.nextInt() - 1;
            
            // The range check uses the size of the category just chosen, so the valid problem
            // numbers change with the category.
            if (probNum < 0 || probNum >= probList.get(catNum).getProblemListSize()) {
                MYLOGGER.log(Level.SEVERE, "user seleceted problem number out of range");
                return 1;
            }
                
            PDProblemCategory cat = probList.get(catNum);
            PDProblemDescriptor flow = cat.getProblem(probNum);

            // The returned flowId is needed for every later call on the module, including the
            // calls that kill the flow.
            flowId = pdModule.startProblemResolution(flow);

            // Get the first state of the problem flow from PD module
            state = pdModule.getInitState(flowId);
            // The flow was already started, so it is killed before returning to keep it from
            // staying active without an initial state.
            if (null == state) {
                MYLOGGER.log(Level.SEVERE, "No initial state for flow Id '" + flowId + "'");
                pdModule.killActiveFlow(flowId);
                return 1;
            }

        } catch (PDException ex) {
            MYLOGGER.log(Level.SEVERE, null, ex);
            return 1;
        } catch (Exception e) {
            MYLOGGER.log(Level.SEVERE, null, e);
            return 1;
        } 

        // Walk through the flow provided by PD module
        try {
            // state is not null on the first pass because a null initial state returned above.
            do {
                // Present new state 
                msg = "\nstep id: "+state.getId();
                DDFLogUtils.printAndLog(Level.INFO, msg);
                msg = state.getTitle();
                DDFLogUtils.printAndLog(Level.INFO, msg);
                List<StateRecordProperty> updateList = null;

                // Get data back from user 
                if (StateRecord.STATUS.STEP_USER_INPUT.equals(state.getStatus())) {
                    // processInput throws PDException on an invalid selection, which the catch
                    // below handles by killing the flow and returning 1.
                    updateList = processInput(state);
                } else if (StateRecord.STATUS.STEP_YES_NO_CANCEL_DIALOG.equals(state.getStatus())) {
                    updateList = processUserDecision(state);
                } else if(StateRecord.STATUS.STEP_INSTRUCTION_DIALOG.equals(state.getStatus())) {
                    updateList = processUserInstruction(state);
                }
                // If the status matches none of the three handled kinds, updateList stays null and
                // is passed on unchanged in the update.
                StateRecordUpdate stateUpdate = new StateRecordUpdate(state.getId(), updateList);

                // Execute the state and present its results
                pdModule.executeState(flowId, stateUpdate);
                // Output and details are read from the same record object that was shown, after
                // executeState has run.
                msg = "step output [" + state.getOutput() + "]";
                DDFLogUtils.printAndLog(Level.INFO, msg);
                msg = "step details [" + state.getDetails() + "]";
                DDFLogUtils.printAndLog(Level.INFO, msg);
                
                // Go on with next state
                state = pdModule.getNextState(flowId, state.getId());
            } while (state != null);
        } catch (PDException ex) {
            MYLOGGER.log(Level.SEVERE, null, ex);
            try {
                // Only PDException is caught in this walk; other exceptions propagate to the
                // caller of invoke. A failure to kill the flow is logged, and the method still
                // returns 1.
                pdModule.killActiveFlow(flowId);
            } catch (PDException e) {
                MYLOGGER.log(Level.SEVERE, "Could not terminate flow '" + flowId + "'. ", e);
            }
            return 1;
        }

        // The flow is killed here after the walk ends with a null next state; a PDException during
        // the walk kills the flow and returns 1 before this point.
        try {
            // Clean after flow completion
            pdModule.killActiveFlow(flowId);
        } catch (PDException e) {
            // A failed cleanup returns 1 even though the whole flow was walked, and "finished" is
            // not printed.
            MYLOGGER.log(Level.SEVERE, "Could not terminate flow '" + flowId + "'. ", e);
            return 1;
        }
        msg = "\nfinished";
        DDFLogUtils.printAndLog(Level.INFO, msg);
        return 0;
    }

    /**
     * Handling state record to provide instructions to the user.
     */
    private List<StateRecordProperty> processUserInstruction(StateRecord state) {
        // Only properties of type label are listed, numbered from 1 by the pre-increment of co.
        DDFLogUtils.printAndLog(Level.INFO, "Please do the following action(s):");
        int co = 0;
        for(StateRecordProperty prop : state.getProperties()) {
            if(StateRecordProperty.TYPE.label.equals(prop.getType())) {
                DDFLogUtils.printAndLog(Level.INFO, "\t"+ ++co +". " + prop.getLabel());
            }
        }
        DDFLogUtils.printAndLog(Level.INFO, "[done|abort]: ");
        Scanner scan = STDIN_SCANNER;
        String userResponse = scan.next();
        // Both answers end the JVM directly: abort with status 0, and any answer other than done
        // (compared ignoring case) with status 1. Only done returns to the loop.
        if("abort".equalsIgnoreCase(userResponse)) {
            System.exit(0);
        } else if (!"done".equalsIgnoreCase(userResponse)) {
            System.exit(1);
        }
        // An instruction step sends back no property values, only an empty list.
        return new java.util.ArrayList<StateRecordProperty>();
    }

    /**
     * Asks the yes/no question stored in the "question" property and returns that same property
     * object, with its value set, as the only update.
     */
    private List<StateRecordProperty> processUserDecision(StateRecord state) {
        String question = "";
        StateRecordProperty questionProp = state.getProperty(PROP_KEY_QUESTION);
        if (questionProp != null) {
            question = questionProp.getLabel();
        }
        
        DDFLogUtils.printAndLog(Level.INFO, question);
        DDFLogUtils.printAndLog(Level.INFO, "[yes|no]: ");
        Scanner scan = STDIN_SCANNER;
        // next reads one whitespace-delimited token, so only the first word of the answer counts.
        String userResponse = scan.next();
        if(null== userResponse) {
            MYLOGGER.log(Level.SEVERE, "invalid user input");
            return null;
        }
        // The user has already been prompted, with an empty question, before a missing property is
        // detected and null is returned.
        if (questionProp == null) {
            MYLOGGER.log(Level.SEVERE, "missing question property");
            return null;
        }
        // Only yes, in any letter case, counts as Yes; every other token, including y, is recorded
        // as No.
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
     * Asking the user to fill in all variables needed for execute command. It provides textual input as well as a 
     * list of pre-defined values to select from. By the end a list of the filled-in properties is returned  
     * 
     * @param step
     * @return list of {@link com.ibm.ddf.pd.StateRecordProperty}
     */
    private List<StateRecordProperty> processInput(StateRecord step) throws PDException {

        // Walks the step's properties in order and prompts for each according to its type. Each
        // answer becomes a new property that carries only the key and the value, and the new
        // properties are returned in prompt order. Labels are printed but add nothing to the list.
        List<StateRecordProperty> args = step.getProperties();
        String msg = null;
        StateRecordProperty.TYPE type = null;
        List<StateRecordProperty> updateList = new ArrayList<StateRecordProperty>();
        StateRecordProperty tempProp = null;

        Scanner scan = STDIN_SCANNER;
        for (StateRecordProperty arg : args) {
            type = arg.getType();
            if (StateRecordProperty.TYPE.text.equals(type) 
                    || StateRecordProperty.TYPE.ip.equals(type) 
                    || StateRecordProperty.TYPE.number.equals(type) 
                    || StateRecordProperty.TYPE.date.equals(type)
                    || StateRecordProperty.TYPE.password.equals(type) ) {
                msg = arg.getLabel() + " ";
                DDFLogUtils.printAndLog(Level.INFO, msg);
                
                // For the free-text types, one whitespace-delimited token is taken as the value,
                // so an answer containing spaces is split across later prompts.
                String userTextInput = scan.next();
                tempProp = new StateRecordProperty(arg.getKey());
                tempProp.setSimpleValue(userTextInput);
                updateList.add(tempProp);
            } else if (StateRecordProperty.TYPE.label.equals(type)) {
                msg = arg.getLabel() + " ";
                DDFLogUtils.printAndLog(Level.INFO, msg);
            } else if (StateRecordProperty.TYPE.sel.equals(type)) {

                msg = arg.getLabel();
                DDFLogUtils.printAndLog(Level.INFO, msg);
                int i = 0;
                for (String option : arg.getStaticValues()) {
                    msg = ++i + ". " + option;
                    DDFLogUtils.printAndLog(Level.INFO, msg);
                }
                msg = "Select number: ";
                DDFLogUtils.printAndLog(Level.INFO, msg);
                int selectedNumber;
                try {
                    // The entry is 1-based; a non-integer is wrapped in a PDException, and the
                    // range check below rejects 0 or numbers past the last option.
                    selectedNumber = scan.nextInt() -1;
                } catch (java.util.InputMismatchException e) {
                    throw new PDException("User invalid item selection", e);
                }
                if (selectedNumber < 0 || selectedNumber >= arg.getStaticValues().size()) {
                    throw new PDException("User invalid item selection");
                } else {
                    tempProp = new StateRecordProperty(arg.getKey());
                    tempProp.setSimpleValue(arg.getStaticValues().get(selectedNumber));
                    updateList.add(tempProp);
                }
            } else if (StateRecordProperty.TYPE.mul_sel.equals(type)) {
                msg = arg.getLabel(); 
                DDFLogUtils.printAndLog(Level.INFO, msg);
                int i = 0;
                for (String option : arg.getStaticValues()) {
                    msg = ++i + ". " + option; 
                    DDFLogUtils.printAndLog(Level.INFO, msg);
                }
                msg = "Select numbers (comma separeted): "; 
                DDFLogUtils.printAndLog(Level.INFO, msg);
                // For options [a, b, c], the token 1,3 splits into 1 and 3 and becomes [a, c]; 2,2
                // yields b twice. Because the answer is a single token, it must be typed without
                // spaces.
                String numbers = scan.next();
                String[] selectedList = numbers.split(",");
                try {
                    for (i = 0; i < selectedList.length; i++) {
                        // The array is overwritten in place, replacing each number string with its
                        // option text. A bad number or an index out of range becomes a
                        // PDException.
                        selectedList[i] = arg.getStaticValues().get(
                                (Integer.parseInt(selectedList[i].trim()) - 1));
                    }
                } catch (Exception e) {
                    throw new PDException("User invalid items selection", e);
                }
                tempProp = new StateRecordProperty(arg.getKey());
                // Arrays.asList gives a fixed-size list backed by selectedList.
                tempProp.setValueList(Arrays.asList(selectedList));
                updateList.add(tempProp);                    
            }
        }
        return updateList;
    }
    

    @Override
    public void printUsage() {
      // The usage text is taken from the message resources under the key USAGE_PD.
      StringBuffer sb = new StringBuffer (); 
      sb.append(DDFCache.getMri().getString("USAGE_PD"));        
      DDFLogUtils.printAndLog(Level.INFO, sb.toString());
    }

    @Override
    public boolean processArguments(String[] args) {
        // No arguments is valid. A help flag prints usage and exits with 0, and any other argument
        // makes the result false. For example, for x --help, x first sets false and --help then
        // exits with 0 before false is returned.
        boolean isValid = true;
        if(args.length==0) {
            return isValid;
        }
        
        for(int i=0;i<args.length;i++) {
            if(args[i].equalsIgnoreCase("--help") || args[i].equalsIgnoreCase("-?")) {
                printUsage();
                System.exit(0); 
            } else {
                isValid = false;
            }
        }
        return isValid;
    }
}
