package com.ibm.ddf.pd.functions;

import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;

/**
 * This class is a subclass for user instruction, it is used to
 * inject an arbitrary instruction.
 * When invoked, it sets the output to "User instruction" and always succeeds.
 */
public final class UserInstruction implements IPDFunction {

    private static final String RET_VAL_SUCCESS = "0";
    private static final String USER_INST_MSG = "User instruction";
    
    private static IPDFunction instance = null;

    /**
     * private constructor
     */
    private UserInstruction(){
    }

    /**
     * get the singleton instance of UserInstruction
     * @return an instance of UserInstruction
     */
    public static synchronized IPDFunction getInstance(){
        if (instance == null){
            instance = new UserInstruction();
        }
        return instance;
    }    
   
    /* (non-Javadoc)
     * @see com.ibm.ddf.pd.IPDFunction#invoke(com.ibm.ddf.pd.StateRecord, com.ibm.ddf.pd.IStateProperty)
     */
    @Override
    public String invoke(StateRecord state, IStateProperty referenceRetriever) {
        // The output is always set to the fixed message and "0" is returned, whatever the state
        // holds.
        state.setOutput(USER_INST_MSG);
        return RET_VAL_SUCCESS;
    }

    /* (non-Javadoc)
     * @see com.ibm.ddf.pd.IPDFunction#help()
     */
    @Override
    public String help() {
        return "HELP: UserInstruction";
    }
}
