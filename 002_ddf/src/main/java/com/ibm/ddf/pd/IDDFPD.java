/*
 * Declares the problem-determination operations on a DDF: listing known problems, starting a
 * resolution for one, stepping through a flow by getting its initial and next states and executing
 * state updates, reading a state by id, and killing the active flow, with every failure reported
 * as a PDException.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.console.utils.Copyright;

/**
 * Provides high-level API operations for performing Problem Determination
 * operations on an existing DDF.
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public interface IDDFPD {
	public PDProblemList getProblemList() throws PDException;
	
	public String startProblemResolution(PDProblemDescriptor problem) throws PDException;
	
	public void killActiveFlow(String ddfId) throws PDException;
	
	public StateRecord getInitState(String ddfId) throws PDException;
	
	public StateRecord getNextState(String ddfId, String stateId) throws PDException;
	
	public void executeState(String ddfId, StateRecordUpdate updates) throws PDException;
	
	public StateRecord getState(String flowId, String stateId) throws PDException;

}
