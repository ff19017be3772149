package com.ibm.ddf.pd;

/**
 * Interface which defines all PD actions to drive PD
 */
public interface IDDFPD {
    
    /**
     * The category/problem list for the PD problem resolution domain.
     * @return the error/issue list
     * @throws PDException
     */
    PDProblemList getProblemList() throws PDException;
    
    /**
     * Prepare the tools and manager with the almost ready flow definition to 
     * start serving resolving the specified problem.
     * @param problem the error defined from the error/issue list
     * @return unique ID to identify the active flow for future invoking actions.
     * @throws PDException
     */
    String startProblemResolution(PDProblemDescriptor problem) throws PDException;
    
    /**
     * Destroy the flow and all serving tools 
     * @param flowId unique ID of the flow to be terminated
     * @throws PDException
     */
    public void killActiveFlow(String flowId) throws PDException;
    
    
    /**
     * Get the entry step for a specific flow 
     * @param flowId unique ID of the flow
     * @return state-record which has the definition for a the first step 
     * in the flow, or null if the flow is already finished / not found
     * @throws PDException
     */
    public StateRecord getInitState(String flowId) throws PDException;
    
    /**
     * Get the next state in the flow based on the current state
     * @param flowId unique ID of the flow 
     * @param currentStateId the ID of the current state 
     * @return state-record which has the definition for a the next step 
     * in the flow, or null if there is no next step 
     * @throws PDException
     */
    public StateRecord getNextState(String flowId, String currentStateId) throws PDException;
    
    /**
     * Process a step based on the new state given
     * @param flowId unique ID of the flow
     * @param updatedState The new state for the current state
     * @throws PDException
     */
    public void executeState(String flowId, StateRecordUpdate updatedState) throws PDException;
    
    /**
     * Get the requested state by the state ID
     * @param flowId unique ID of the flow
     * @param currentStateId the ID of the state on interest 
     * @return state-record which has the definition for a the current state 
     * @throws PDException
     */
    public StateRecord getState(String flowId, String currentStateId) throws PDException;
}
