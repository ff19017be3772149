/*
 * Builds a fixer whose descriptor carries the flagged resources, their related resources and an
 * empty opaque map. Its flow lists a MEP-removal step and then a system-discovery step.
 * RemoveMepFixStep removes the MEPs of both lists, so the related resources set here are removed
 * as well.
 */
package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.resource.ResourceInstance;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * No Server related to OS Fixer class
 *
 */
public class NoServerRelatedToOSRuleFixer extends AbstractFixerRule {

	/**
	 * Default constructor
	 */
	public NoServerRelatedToOSRuleFixer(RuleRecord rule, List<ResourceInstance> resources, List<ResourceInstance> relatedResources, IDSInvoker invoker, IDSInvoker restInover) {
		super();
		this.rule = rule;
		this.invoker = invoker;
		this.RESTinvoker = restInover;
		desc = new FixerDescriptor();
		desc.setResources(resources);
		desc.setRelatedResources(relatedResources);

		// The opaque data is set to an empty mutable map rather than left unset.
		Map <String,String> data = new HashMap<String,String>();
		desc.setOpaque(data);

	}

	@Override
	protected AbstractFixStep[] getFixFlow() {
		return new AbstractFixStep[]{new RemoveMepFixStep(invoker),new DiscoverSystemFixStep(invoker, RESTinvoker)};

	}
}
