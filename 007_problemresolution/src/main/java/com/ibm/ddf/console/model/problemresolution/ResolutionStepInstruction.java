/*
 * Describes a named set of instructions for a resolution step, holding an ordered list of
 * ResolutionStepInstructionStep entries added with addStep. The copy constructor and assign
 * rebuild entries through that class's copy constructor, and toString prints a header line
 * followed by each entry's own text.
 */
package com.ibm.ddf.console.model.problemresolution;

import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;
import java.util.List;

@Copyright ( "\n\nLicensed Materials - Property of Northwind\n\n(C) Copyright Northwind Inc. 2013 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Inc." + "\n\n\n" )
public class ResolutionStepInstruction 
{
	private String ID;
	private String title;
	// Initialized before any constructor body runs, so the copy constructor starts with an empty
	// list and ends with exactly the source's entries.
	private List<ResolutionStepInstructionStep> steps = new ArrayList<ResolutionStepInstructionStep>();
	
	public ResolutionStepInstruction(String ID, String title)
	{
		this.ID = ID;
		this.title = title;
	}
	
	public ResolutionStepInstruction(ResolutionStepInstruction p)
	{
		assign(p);
	}
	
	public void assign(ResolutionStepInstruction p)
	{
		this.ID = p.ID;
		this.title = p.title;
		
		for(ResolutionStepInstructionStep sourceStep : p.steps)
		{
			this.steps.add(new ResolutionStepInstructionStep(sourceStep));
		}
	}

	public String getID() 
	{
		return ID;
	}
	public void setID(String iD) 
	{
		ID = iD;
	}
	
	public String getTitle() 
	{
		return title;
	}
	public void setTitle(String title) 
	{
		this.title = title;
	}
	
	// Returns the live list, so changes made through it alter this instruction directly.
	public List<ResolutionStepInstructionStep> getSteps()
	{
		return steps;
	}
	
	public void addStep(ResolutionStepInstructionStep step)
	{
		steps.add(step);
	}
	
	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder(1000);

		sb.append("\n Instruction: ID = " + ID + ", title = " + title);
		for (ResolutionStepInstructionStep step : steps)
		{
			sb.append(step.toString());
		}
		return sb.toString();
	}
}
