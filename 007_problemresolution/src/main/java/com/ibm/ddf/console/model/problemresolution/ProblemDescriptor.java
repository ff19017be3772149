/*
 * Holds one problem's identity, display text, progress status and optional completion time and
 * extra properties, all set through plain accessors with no validation. Status starts as NONE,
 * while completeTime and freeData start as null. toString renders the fields as a multi-line text
 * block.
 */
package com.ibm.ddf.console.model.problemresolution;

import com.ibm.ddf.console.utils.Copyright;

import java.sql.Timestamp;
import java.util.Properties;

@Copyright ( "\n\nLicensed Materials - Property of Northwind\n\n(C) Copyright Northwind Inc. 2013 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Inc." + "\n\n\n" )
public class ProblemDescriptor
{
	private String id;
	private String flowName;
	private String name;
	private String details;
	private String detailsTitle;

	public static enum PROBLEM_STATUS
	{
		NONE, IN_PROGRESS, COMPLETE, ABORT, PAUSE, UNKNOWN
	};

	private PROBLEM_STATUS status = PROBLEM_STATUS.NONE;
	private Timestamp completeTime = null;

	private Properties freeData = null;

	// Leaves name, details and detailsTitle null until their setters are called.
	public ProblemDescriptor(String id, String flowName)
	{
		this.id = id;
		this.flowName = flowName;
	}

	public ProblemDescriptor(String id, String flowName, String name)
	{
		this.id = id;
		this.flowName = flowName;
		this.name = name;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getFlowName()
	{
		return flowName;
	}

	public void setFlowName(String flowName)
	{
		this.flowName = flowName;
	}

	public String getDetails()
	{
		return details;
	}

	public void setDetails(String details)
	{
		this.details = details;
	}

	public String getDetailsTitle()
	{
		return detailsTitle;
	}

	public void setDetailsTitle(String detailsTitle)
	{
		this.detailsTitle = detailsTitle;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public PROBLEM_STATUS getStatus()
	{
		return status;
	}

	public void setStatus(PROBLEM_STATUS status)
	{
		this.status = status;
	}

	public Timestamp getCompleteTime()
	{
		return completeTime;
	}

	public void setCompleteTime(Timestamp completeTime)
	{
		this.completeTime = completeTime;
	}

	public Properties getFreeData()
	{
		return freeData;
	}

	public void setFreeData(Properties freeData)
	{
		this.freeData = freeData;
	}

	// flowName and freeData are not printed, and any null string field appears as the text "null"
	// through string concatenation.
	@Override
	public String toString()
	{
		// The initial capacity of 1000 is only a sizing hint; the builder grows if the text is
		// longer.
		final StringBuilder sb = new StringBuilder(1000);
		sb.append("\n\nProblem:");

		sb.append("\nid: " + id);
		sb.append("\nname: " + name);
		sb.append("\nstatus: " + status);
		sb.append("\ndetails: " + details);
		sb.append("\ndetails title: " + detailsTitle);
		
		// Leaves the completeTime line out entirely while no completion time is set, rather than
		// printing "null".
		if (completeTime != null)
		{
			sb.append("\ncompleteTime: " + completeTime);
		}

		return sb.toString();
	}
	
}
