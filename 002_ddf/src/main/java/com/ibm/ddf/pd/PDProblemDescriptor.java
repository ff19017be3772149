/*
 * Describes one selectable problem. Its id and flow name are fixed at construction, while its
 * display texts can be changed later. PDModule.startProblemResolution uses the flow name to build
 * the flow manager, injects freeData into the new flow, and uses the id as the prefix of the flow
 * id. Only the seven-argument constructor sets error_id and freeData; the other two leave them
 * null.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.console.utils.Copyright;

import java.util.Properties;

@Copyright
(                                                                                                                                                                                                                                    
"\n\nLicensed Materials - Property of IBM\n\n" + 
"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" + 
"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n"
)

public class PDProblemDescriptor {
	
	// Prefix of every flow id started for this problem, e.g. an id P7 yields flows P7-1, P7-2.
	private final String id;
	// Set only by the seven-argument constructor and read through getErrId.
	private String error_id;
	// Properties injected into each new flow; null unless the seven-argument constructor supplies
	// them.
	private Properties freeData = null;
	// Name of the flow definition that PDModule looks up in its flows folder.
	private final String flowName;
	private String title;
	private String detailsTitle = null;
	private String details = null;

	// Leaves the title and the details texts null.
	public PDProblemDescriptor(String id, String flowName) {
		super();
		this.id = id;
		this.flowName = flowName;
	}
	
	// Leaves error_id and freeData null.
	public PDProblemDescriptor(String id, String flowName, String title,
			String detailsTitle, String details) {
		super();
		this.id = id;
		this.flowName = flowName;
		this.title = title;
		this.detailsTitle = detailsTitle;
		this.details = details;
	}

	public PDProblemDescriptor(String id, String flowName, String error_id,
			Properties freeData, String title, String detailsTitle,
			String details) {
		super();
		this.id = id;
		this.flowName = flowName;
		this.error_id = error_id;
		this.freeData = freeData;
		this.title = title;
		this.detailsTitle = detailsTitle;
		this.details = details;
	}


	public String getId() {
		return id;
	}
	
	public String getFlowName() {
		return flowName;
	}
	
	public String getErrId() {
		return error_id;
	}
	
	// Returns the stored Properties object itself, so changes made by a caller are seen by later
	// flows started from this descriptor.
	public Properties getFreeData() {
		return freeData;
	}
	
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getDetailsTitle() {
		return detailsTitle;
	}
	
	public void setDetailsTitle(String detailsTitle) {
		this.detailsTitle = detailsTitle;
	}
	
	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
