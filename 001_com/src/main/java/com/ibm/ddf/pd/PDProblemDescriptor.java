/*
 * Describes one selectable problem. PDModule uses id as the key for cached flow templates and as
 * the prefix of generated flow ids. It appends flowName to the flows folder to locate the flow
 * definition, and injects freeData into every flow instance started for this problem. id and
 * flowName are final; the display texts can be changed through setters.
 */
package com.ibm.ddf.pd;

import java.util.Properties;

public class PDProblemDescriptor {

	private final String id;
	private String error_id;
	private Properties freeData;
	private final String flowName;
	private String title;

	private String detailsTitle;
	private String details;

	/**
	 * Leaves title, error_id and freeData null.
	 */
	public PDProblemDescriptor(String id, String flowName) {
		this.freeData = null;
		this.detailsTitle = null;
		this.details = null;
		this.id = id;
		this.flowName = flowName;
	}

	/**
	 * Leaves error_id and freeData null; only the last constructor sets them.
	 */
	public PDProblemDescriptor(String id, String flowName, String title, String detailsTitle, String details) {
		this.freeData = null;
		this.id = id;
		this.flowName = flowName;
		this.title = title;
		this.detailsTitle = detailsTitle;
		this.details = details;
	}

	public PDProblemDescriptor(String id, String flowName, String error_id, Properties freeData, String title, String detailsTitle, String details) {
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
