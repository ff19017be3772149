/*
 * Gives PD flow code lookup of a flow's properties by name, a way to bind a named reference to a
 * StateRecordProperty, and the flow's FlowUtils helper.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.pd.PDFlowManager.FlowUtils;
import com.ibm.ddf.console.utils.Copyright;

/**
 * Exposes some methods of type StateRecordProperty to be used within PD flow. 
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public interface IStateProperty {

	public StateRecordProperty getFlowProperty(String name);
	public void setReferenceProperty(String name, StateRecordProperty rp);
	public FlowUtils getFlowUtils();

}
