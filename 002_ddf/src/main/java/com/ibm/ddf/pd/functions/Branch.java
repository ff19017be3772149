package com.ibm.ddf.pd.functions;

import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.console.utils.Copyright;

/**
 * This function does nothing but set its output and report success.
 */

@Copyright(value = "\n\n"
    + "Licensed Materials - Property of Examplesoft\n\n"
    + "(C) Copyright Examplesoft Inc. 2013 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with\n"
    + "Examplesoft Inc.\n\n\n")
public final class Branch implements IPDFunction {

    /** Definition of function return values */
    private static final String RET_VAL_SUCCESS = "0";

    /** Singleton instance of the function */
    private static IPDFunction instance = null;

    /**
     * Constructor
     * <p>
     * Intentionally declared to be private, preventing instantiation of this class
     */
    private Branch() {
        // Do nothing
    }

    /**
     * Get the signleton instance of this class
     * 
     * @return The singleton instance
     */
    public static synchronized IPDFunction getInstance() {
        // Lazy creation is guarded by the synchronized method. The instance holds no state, so one
        // instance serves every caller.
        if (instance == null) {
            instance = new Branch();
        }
        return instance;
    }

    /**
     * provides help information for the function
     * 
     * @return help information
     */
    @Override
    public String help() {
        String help = "HELP: Branch";
        return help;
    }

    /**
     * 
     * The core part of function 'Branch'
     * 
     * @param state the function record; its output is set
     * @param referenceRetriever
     * @return return value code
     */
    @Override
    public String invoke(final StateRecord state, IStateProperty referenceRetriever) {
        // The output is always the same and referenceRetriever is not read. The return code is
        // always "0".
        state.setOutput("Completed successfully");
        return RET_VAL_SUCCESS;
    }
}
