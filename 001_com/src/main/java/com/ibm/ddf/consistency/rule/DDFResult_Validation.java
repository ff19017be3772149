package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.resource.ResourceProperty;

import java.util.Set;

/**
 * A validation using DDFResult.
 * Return the unmatched properties 
 */
public class DDFResult_Validation extends DDFResult
{
	private static final long serialVersionUID = 707407053043523818L;
	/**
	 * Null when the no-argument constructor is used.
	 */
	private Set<ResourceProperty> unmatchedProperties;
	
	/**
	 * Constructor
	 */
	public DDFResult_Validation()
	{
		super();
	}
	
	/**
	 * Constructor
	 */
	public DDFResult_Validation(Set<ResourceProperty> unmatchedProperties)
	{
		// Callers should read getUnmatchedProperties; the count carries no meaning for this
		// result.
		super(-1);// count doesn't make sense here
		this.unmatchedProperties = unmatchedProperties;
	}

	public Set<ResourceProperty> getUnmatchedProperties()
	{
		return unmatchedProperties;
	}

}
