package com.ibm.ddf.pd;

import com.ibm.ddf.invokers.DDFResult;

import java.util.List;

/**
 * <p>
 * Exposes a result from a DDF invoker.
 * </p>
 */
public class DDFResult_PD extends DDFResult {
    private static final long serialVersionUID = 1L;
    private List<StateRecordProperty> mRetVars;

    /**
     * Disolve into a DDFResult_PD object, mainly for PD module use. 
     * @param ddfRes
     */
    public DDFResult_PD(DDFResult ddfRes) {
        // Only stdout, stderr and the return code are carried over; the return variables stay null
        // until setReturnVariables is called.
        super(ddfRes.getStdout(), ddfRes.getStderr(), ddfRes.getReturnCode());
    }

    /**
     * C'tor
     * @param pReturnCode the integer representation of a OS process 
     * @param pReturnVariables list of first-class-citizen variables that were defined in the scripts (i.e.: the actual result)
     */
    public DDFResult_PD(int pReturnCode,
            List<StateRecordProperty> pReturnVariables) {
        super(pReturnCode);
        mRetVars = pReturnVariables;
    }
    
    /**
     * Set returned variables from invoker
     * @param returnValues 
     */
    public void setReturnVariables(List<StateRecordProperty> returnValues) {
        mRetVars = returnValues;
    }

    /**
     * Get the variables that was returned from invoked process
     * @return list of {@link com.ibm.ddf.pd.StateRecordProperty}
     */
    public List<StateRecordProperty> getReturnVariables() {
        return mRetVars;
    }
    
    /**
     * Get a variable out of the returned list based on a key.
     * @param key
     * @return user defined {@link com.ibm.ddf.pd.StateRecordProperty}
     */
    public StateRecordProperty getReturnVariable(String key) {
        // A null or empty list, or no matching key, yields null. If several properties share a
        // key, the first in list order wins.
        if (mRetVars != null && mRetVars.size() > 0) {
            for (StateRecordProperty property : mRetVars) {
                if (property.getKey().equals(key)) {
                    return property;
                }
            }
        } else {
            return null;
        }
        return null;
    }
}
