/*
 * A step function that does no work: invoke only records a success message on the step's state and
 * returns the success code, and getInstance hands out one shared lazily created instance.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;

/**
 * Singleton Implementation of a Dummy Function
 *
 */
public final class Branch implements IPDFunction {

    private static final String RET_VAL_SUCCESS = "0";
    
    private static IPDFunction instance = null;

    private Branch() {}

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized IPDFunction getInstance() {
        if (null == instance) {
            instance = new Branch();
        }
        return instance;
    }

    @Override
    public String help() {
        return "HELP: Branch";
    }

    @Override
    public String invoke(StateRecord state, IStateProperty referenceRetriever) {
        // The reference retriever is not used and the step's status is never set.
        state.setOutput("Completed successfully");
        return RET_VAL_SUCCESS;
    }

}
