package com.ibm.ddf.pd.functions;

import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;

/**
 * This class is a subclass of IPDFunction for a yes/no/cancel question.
 * It expects a question in the "question" property; if the question
 * is missing it completes with errors, otherwise it succeeds.
 */
public final class YesNoCancelDialog implements IPDFunction {

    private static final String RET_VAL_SUCCESS = "0";
    private static final String KEY_QUESTION = "question";
    private static final String MSG_CANT_GET_ANSWER = "Could not get user answer";
    
    private static IPDFunction instance = null;

    /**
     * private constructor
     */
    private YesNoCancelDialog(){
    }

    /**
     * get the singleton instance of YesNoCancelDialog
     * @return an instance of YesNoCancelDialog
     */
    public static synchronized IPDFunction getInstance(){
        if (instance == null){
            instance = new YesNoCancelDialog();
        }
        return instance;
    }    
   
    /* (non-Javadoc)
     * @see com.ibm.ddf.pd.IPDFunction#invoke(com.ibm.ddf.pd.StateRecord, com.ibm.ddf.pd.IStateProperty)
     */
    @Override
    public String invoke(StateRecord state, IStateProperty referenceRetriever) {
        StateRecordProperty question = state.getProperty(KEY_QUESTION);
        // A missing question sets the output and details and returns "1". When the question is
        // present, "0" is returned and the output and details are left unchanged.
        if (question == null){
            state.setOutput("Completed with errors");
            state.setDetails(MSG_CANT_GET_ANSWER);
            return "1";
        }
        return RET_VAL_SUCCESS;
    }

    /* (non-Javadoc)
     * @see com.ibm.ddf.pd.IPDFunction#help()
     */
    @Override
    public String help() {
        return "HELP: YesNoCancelDialog";
    }
}
