package com.ibm.ddf.pd;

/**
 * Internal interface abstracting a StateRecord from its StateRecordProperty references,
 * and give the StateRecordProperty to reference a special FlowManager state instance
 */
public interface IStateProperty {
    
    /**
     * Get the property refers to a key 
     * @param key 
     * @return the property or null if not found in the current flow
     */
    StateRecordProperty getReferenceProperty(String key);
    
    /**
     * Set a new property 
     * @param key 
     * @param prop
     */
    void setReferenceProperty(String key, StateRecordProperty prop);
    
    /**
     * Get the actual bean which should contain all the data, but treated 
     * by reference to ensure output values are always the latest.
     * @return {@link com.ibm.ddf.pd.PDFlowManager.FlowStateBean} or null
     * if not in running flow
     */
    PDFlowManager.FlowStateBean getFlowStateBean();
}
