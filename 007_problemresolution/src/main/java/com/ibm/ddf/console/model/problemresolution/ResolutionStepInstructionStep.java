package com.ibm.ddf.console.model.problemresolution;

import com.ibm.ddf.console.utils.Copyright;

/**
 * One sub-step of a ResolutionStepInstruction: an id and the text shown to the user.
 */
@Copyright
public class ResolutionStepInstructionStep 
{
	private String ID;
	private String title;
	
	public ResolutionStepInstructionStep(String ID, String title)
	{
		this.ID = ID;
		this.title = title;
	}
	
	public ResolutionStepInstructionStep(ResolutionStepInstructionStep p)
	{
		this.ID = p.ID;
		this.title = p.title;
	}

	public String getID() 
	{
		return ID;
	}
	
	public String getTitle() 
	{
		return title;
	}
	
	@Override
	public String toString()
	{
		return "\n   Step: ID = " + ID + ", title = " + title;
	}
}
