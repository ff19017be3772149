/*
 * Carries one resource together with the set of Conditions it did not satisfy, as a DDFResult
 * whose rule ID is -1 because no rule is attached. The no-argument constructor leaves both the
 * resource and the set null, and the getters return the stored set without copying it.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.console.utils.Copyright;

import java.util.Set;

@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class DDFResult_Validation extends DDFResult {

	private static final long serialVersionUID = 707407053043523818L;
	private Set<Condition> unmatchedProperties;
	private ResourceInstance resource;

	public DDFResult_Validation() {
	}

	public DDFResult_Validation(ResourceInstance resource, Set<Condition> unmatchedProperties) {
		super(-1);// no rule ID
		this.resource = resource;
		this.unmatchedProperties = unmatchedProperties;
	}

	public Set<Condition> getUnmatchedConditions() {
		return unmatchedProperties;
	}

	public ResourceInstance getResource() {
		return resource;
	}

}
