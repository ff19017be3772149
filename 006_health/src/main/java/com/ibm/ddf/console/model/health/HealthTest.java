/*
 * Console model of one health test: the id is fixed at construction, while name, details and
 * status can be changed, and the completion time starts null until it is set.
 */
package com.ibm.ddf.console.model.health;

import com.ibm.ddf.console.utils.Copyright;

import java.sql.Timestamp;

/**
 * A health test as the console shows it: id, name, details, status and the time it last completed.
 */
@Copyright
public class HealthTest
{
	/**
	 * Has ALERT but no BUSY or FAIL, so its values are not the same set as the core test's
	 * TEST_STATUS.
	 */
	public static enum HEALTH_STATUS
	{
		NONE, UNKNOWN, PASS, ALERT, ABORT
	};

	private String id;
	private String name;
	private String details;
	private HEALTH_STATUS status = HEALTH_STATUS.NONE;
	private Timestamp completeTime = null;

	/**
	 * Leaves name and details null and status NONE until they are set.
	 */
	public HealthTest(String id)
	{
		this.id = id;
	}

	/**
	 * Does not set the completion time, which stays null.
	 */
	public HealthTest(String id, String name, HEALTH_STATUS status, String details)
	{
		this.id = id;
		this.name = name;
		this.status = status;
		this.details = details;
	}

	public String getId()
	{
		return id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getDetails()
	{
		return details;
	}

	public void setDetails(String details)
	{
		this.details = details;
	}

	public HEALTH_STATUS getStatus()
	{
		return status;
	}

	public void setStatus(HEALTH_STATUS status)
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
}
