package com.ibm.ddf.consistency;

import java.util.List;

/**
 * Represents an result of consistency rules execution
 */
public class DDFConsistencyResult implements IDDFConsistencyResult
{
	
	/**
	 * The exit status of DDF consistency execution
	 */
	private final int exitStatus; 
	
	/**
	 * The result of consistency execution
	 */
	private final boolean consistencyStatus;
	
	/**
	 * The list of failed rules
	 */
	private final List<String> failedRules;
	
	/**
	 * Creates an instance of this class
	 *  
	 * @param exitStatus the exit status of DDF consistency execution
	 * @param status      the execution status
	 * @param failedRules the list of failed rules
	 */
	public DDFConsistencyResult( int exitStatus, boolean status, List<String> failedRules )
	{
		// The exit status and the consistency flag are independent: one can report success while
		// the other reports failure.
		this.exitStatus = exitStatus;
		this.consistencyStatus = status;
		// The caller's list is kept as it is, not copied, so later changes to it show through
		// getFailedRules.
		this.failedRules = failedRules;
	}
	
	/**
	 * @see com.ibm.ddf.consistency.IDDFConsistencyResult#getExitStatus()
	 */
	@Override
	public int getExitStatus()
	{
		return exitStatus;
	}
	
	/**
	 * @see com.ibm.ddf.consistency.IDDFConsistencyResult#isConsistent()
	 */
	@Override
	public boolean isConsistent()
	{
		return consistencyStatus;
	}
	
	/**
	 * @see com.ibm.ddf.consistency.IDDFConsistencyResult#getFailedRules()
	 */
	@Override
	public List<String> getFailedRules()
	{
		return failedRules;
	}
}
