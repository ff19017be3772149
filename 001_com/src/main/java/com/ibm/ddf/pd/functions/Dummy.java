/*
 * Placeholder step that does no work. In simulator mode it marks the step completed and copies the
 * value of its output property into the step details. It returns "0" in either mode.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;

/**
 * This class is a dummy function that runs nothing. In simulator mode it sets the step output details from its output property.
 */
public final class Dummy implements IPDFunction 
{
    
    private static final String OUTPUT_TEXT = "output";
    private static final String MSG_COMPLETED = "completed successfully";
    private static final String MSG_SIMULATION_MODE = "";
    private static final String RET_VAL_SUCCESS = "0";

    private static IPDFunction instance = null;

    private Dummy() {
        
    }
    
    /**
     * The instance is created once, under the class lock, and shared by every caller.
     */
    public static synchronized IPDFunction getInstance() {      
        if (instance == null) {
            instance = new Dummy();
        }
        return instance;
    }

    @Override
    public String help() {
        return "HELP: RunScript"; //$NON-NLS-1$
    }
    
    @Override
    public String invoke(StateRecord state, IStateProperty referenceRetriever) { 
    	if (state.isSimulator()) { 
    		state.setOutput(MSG_COMPLETED);
    		StateRecordProperty recProp = state.getProperty(OUTPUT_TEXT);
    		// Expects the step to define an output property, whose simple value becomes the
    		// details text.
    		state.setDetails(MSG_SIMULATION_MODE + recProp.getSimpleValue());
    	}
    	return RET_VAL_SUCCESS;
    }
}
