package com.ibm.ddf.console.model.health;

import com.ibm.ddf.console.utils.Copyright;

/**
 * The result page of a health test: a URL, the path of a text file, or a text given as title, description and details.
 */
@Copyright
public class HealthTestResult
{
	public static enum RESULT_TYPE
	{
		URL, TEXT_FILE, TEXT
	};

	private RESULT_TYPE type;
	private String path;
	private String title;
	private String description;
	private String details;

	public HealthTestResult(RESULT_TYPE type)
	{
		this.type = type;
	}

	public HealthTestResult(RESULT_TYPE type, String path)
	{
		this.type = type;
		this.path = path;
	}

	public RESULT_TYPE getType()
	{
		return type;
	}

	public String getPath()
	{
		return path;
	}

	public void setPath(String path)
	{
		this.path = path;
	}

	public String getTitle()
	{
		return title;
	}

	public void setTitle(String title)
	{
		this.title = title;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	public String getDetails()
	{
		return details;
	}

	public void setDetails(String details)
	{
		this.details = details;
	}
}
