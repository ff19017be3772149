/*
 * Builds a fixer over the given resources whose flow lists a MEP-removal step and then a
 * system-discovery step. Unlike the related-OS fixer, it sets no related resources and no opaque
 * map on the descriptor.
 */
package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.cli.DSCLIInvoker;
import com.ibm.ddf.invokers.rest.DSRESTInvoker;
import com.ibm.ddf.resource.ResourceInstance;

import java.util.List;

/**
 * No Valid Access State OS Fixer class
 *
 */
public class NoValidAccessStateOSRuleFixer extends AbstractFixerRule {

	/**
	 * Default constructor
	 */
	public NoValidAccessStateOSRuleFixer(RuleRecord rule, List<ResourceInstance> resources, DSCLIInvoker invoker, DSRESTInvoker restInover) {
		super();
		this.rule = rule;
		this.invoker = invoker;
		this.RESTinvoker = restInover;	
		desc = new FixerDescriptor();
		desc.setResources(resources);


	}

	@Override
	protected AbstractFixStep[] getFixFlow() {
		// The same DSCLIInvoker goes to both steps, and only discovery also gets the REST invoker.
		return new AbstractFixStep[]{new RemoveMepFixStep(invoker),new DiscoverSystemFixStep(invoker, RESTinvoker)};
	}
}
