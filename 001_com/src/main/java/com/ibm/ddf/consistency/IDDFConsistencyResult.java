package com.ibm.ddf.consistency;

import java.util.List;

/**
 * Represents an result of consistency rules execution
 */
public interface IDDFConsistencyResult
{

	/**
	 * The successful result of consistency execution
	 */
	int SUCCESS = 0;

	/**
	 * The constant that signals an error during consistency execution
	 */
	int ERROR_UKNOWN = 1;

	/**
	 * The constant that signals an error in invoker   
	 */
	int ERROR_INVOKERS = 2;

	/**
	 * @return {@code int} the exit status of the consistency checker execution
	 */
	int getExitStatus();

	/**
	 * @return {@code boolean} {@code true} if the consistency checker execution was completed successfully, {@code false} in other case
	 */
	boolean isConsistent();
	
	/**
	 * Returns the list of the failed rules
	 * 
	 * @return {@code List<String>}
	 */
	List<String> getFailedRules();

}
