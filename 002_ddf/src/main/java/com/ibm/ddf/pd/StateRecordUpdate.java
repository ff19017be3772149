/*
 * Carries a state id and a list of property values from a caller into PDModule.executeState. That
 * method rejects an update that is null or has a null id, and it skips entries whose keys the
 * state does not already have. A null update list means no values are written before the step is
 * processed.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.console.utils.Copyright;

import java.util.List;

@Copyright
(                                                                                                                                                                                                                                    
"\n\nLicensed Materials - Property of IBM\n\n" + 
"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" + 
"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n"
)

public class StateRecordUpdate {
	
	// Must be non-null, or executeState throws PDException before touching the flow.
	private String id = null; //id of the state that this StateRecordUpdate will update--> MANDATORY parameter
	// May be null; entries are matched to the state's properties by key.
	private List<StateRecordProperty> updateList = null; //list of properties that should be updated
	
	// Stores the list as given, without copying.
	public StateRecordUpdate(String id, List<StateRecordProperty> updateList)
	{
		super();
		this.updateList = updateList;
		this.id = id;
	}
	
	public void setId(String id)
	{
		this.id = id;
	}
	
	public String getId() {
		return id;
	}
	
	public List<StateRecordProperty> getUpdateList() {
		return updateList;
	}

}
