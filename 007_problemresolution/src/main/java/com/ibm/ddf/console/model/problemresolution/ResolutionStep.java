/*
 * Models one step of a resolution flow: its id, title, status, accumulated output and details
 * text, a display flag and optional property and instruction lists. Output and details grow
 * through setOutput and setDetails, which append with a sentence separator, while replaceOutput
 * and replaceDetails overwrite them. assign and the copy constructor duplicate a step, copying
 * each property and instruction through their own copy constructors so the new step owns separate
 * lists.
 */
package com.ibm.ddf.console.model.problemresolution;

import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;
import java.util.List;

@Copyright ( "\n\nLicensed Materials - Property of Northwind\n\n(C) Copyright Northwind Inc. 2013 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Inc." + "\n\n\n" )
public class ResolutionStep
{
	private String id;
	private String title = "";
	// Step status
	public static enum STATUS
	{
		STEP_INIT, STEP_COMPLETE_OK, STEP_COMPLETE_WITH_WARNING, STEP_COMPLETE_WITH_ERROR, STEP_NOT_COMPLETED, STEP_USER_INPUT, STEP_USER_INPUT_YN, STEP_INSTRUCTIONS, STEP_USER_ACTION, RESOLUTION_COMPLETE_OK, UNKNOWN
	};

	// New steps start in STEP_INIT with empty title, output and details, and the id-only
	// constructor keeps these defaults.
	private STATUS status = STATUS.STEP_INIT;

	// Output is free text, e.g. step status or analysis result
	private String output = "";
	// Details about the step
	private String details = "";
	// Whether the step is displayed
	private boolean displayable = true;

	// Step property list - optional
	private List<ResolutionStepProperty> stepProperties = null;
	// Step instruction set - optional
	private List<ResolutionStepInstruction> stepInstructions = null;


	public ResolutionStep(String id)
	{
		this.id = id;
	}

	// Stores both list references as given rather than copying them, unlike the copy constructor.
	public ResolutionStep(String id, String title, STATUS status, String output, String details, boolean displayable,
			List<ResolutionStepProperty> stepProperties, List<ResolutionStepInstruction> stepInstructions)
	{
		this.id = id;
		this.title = title;
		this.status = status;
		this.output = output;
		this.details = details;
		this.stepProperties = stepProperties;
		this.stepInstructions = stepInstructions;
		this.displayable = displayable;
	}

	// Field initializers run first, then assign overwrites every field from p; a null p throws
	// NullPointerException.
	public ResolutionStep(ResolutionStep p)
	{
		assign(p);
	}

	public void assign(ResolutionStep p)
	{

		this.id = p.id;
		this.title = p.title;
		this.status = p.status;
		this.output = p.output;
		this.details = p.details;
		this.displayable = p.displayable;

		// A null list stays null in the copy, so callers can still tell an absent list from an
		// empty one.
		if (p.stepProperties != null)
		{
			this.stepProperties = new ArrayList<ResolutionStepProperty>();
			for (ResolutionStepProperty stepProperty : p.stepProperties)
			{
				stepProperties.add(new ResolutionStepProperty(stepProperty));
			}
		}
		else
		{
			this.stepProperties = null;
		}

		if (p.stepInstructions != null)
		{
			this.stepInstructions = new ArrayList<ResolutionStepInstruction>();
			for (ResolutionStepInstruction stepInstruction : p.stepInstructions)
			{
				stepInstructions.add(new ResolutionStepInstruction(stepInstruction));
			}
		}
		else
		{
			this.stepInstructions = null;
		}
	}

	public String getId()
	{
		return id;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public STATUS getStatus()
	{
		return status;
	}

	public void setStatus(STATUS status)
	{
		this.status = status;
	}

	public String getOutput()
	{
		return output;
	}

	public boolean isDisplayable()
	{
		return displayable;
	}

	public void setDisplayable(boolean displayable)
	{
		this.displayable = displayable;
	}

	// A null or empty argument leaves output unchanged, so replaceOutput is the way to clear it;
	// for example "Disk checked" plus "Retry" gives "Disk checked. Retry", while "Done." plus
	// "Next" gives "Done. Next".
	public void setOutput(String output)
	{
		if (output == null || output.length() == 0)
		{
			return;
		}

		// Add output to the end of the existing output
		if (this.output != null && this.output.length() > 0)
		{
			// Separate with ". " unless the existing output already ends with '.'
			String separator;
			if (this.output.endsWith("."))
			{
				separator = " ";
			}
			else
			{
				separator = ". ";
			}
			this.output += separator + output;
		}
		else
		{
			this.output = output;
		}
	}

	// replace existing output
	public void replaceOutput(String newOutput)
	{
		// Unlike setOutput, null and empty values are stored as given, which clears or resets the
		// text.
		this.output = newOutput;
	}

	public String getDetails()
	{
		return details;
	}

	// Follows the same rules as setOutput: null or empty input is ignored and new text is appended
	// after " " or ". " depending on whether the existing details end with a period.
	public void setDetails(String details)
	{
		if (details == null || details.length() == 0)
		{
			return;
		}

		// Add details to the end of the existing details
		if (this.details != null && this.details.length() > 0)
		{
			// Separate with ". " unless the existing details already end with '.'
			String separator;
			if (this.details.endsWith("."))
			{
				separator = " ";
			}
			else
			{
				separator = ". ";
			}
			this.details += separator + details;
		}
		else
		{
			this.details = details;
		}
	}

	// replace existing Details
	public void replaceDetails(String newDetails)
	{
		this.details = newDetails;
	}

	/**
	 * @return the properties
	 */
	public List<ResolutionStepProperty> getStepProperties()
	{
		return stepProperties;
	}

	// Stores the list reference as given, so later changes to the caller's list show up in this
	// step.
	public void setStepProperties(List<ResolutionStepProperty> stepProperties)
	{
		this.stepProperties = stepProperties;
	}

	/**
	 * @return the instruction
	 */
	public List<ResolutionStepInstruction> getStepInstructions()
	{
		return stepInstructions;
	}

	public void setStepInstructions(List<ResolutionStepInstruction> stepInstructions)
	{
		this.stepInstructions = stepInstructions;

	}

	@Override
	public String toString()
	{
		final StringBuilder sb = new StringBuilder(1000);

		sb.append("\nid: " + id);
		sb.append("\ntitle: " + title);
		sb.append("\nstatus: " + status);
		sb.append("\noutput: " + output);
		sb.append("\ndetails: " + details);
		sb.append("\ndisplayable: " + displayable);

		// Null or empty lists add no header line, so the text shows only sections that have
		// entries.
		if (stepProperties != null && stepProperties.size() > 0)
		{
			sb.append("\nstepProperties: ");
			for (ResolutionStepProperty stepProperty : stepProperties)
			{
				sb.append("\n");
				sb.append(stepProperty.toString());
			}
		}

		if (stepInstructions != null && stepInstructions.size() > 0)
		{
			sb.append("\nstepInstructions: ");
			for (ResolutionStepInstruction stepInstruction : stepInstructions)
			{
				sb.append("\n");
				sb.append(stepInstruction.toString());
			}
		}

		return sb.toString();
	}
}
