package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.cli.DSCLIInvoker;
import com.ibm.ddf.invokers.rest.DSRESTInvoker;
import com.ibm.ddf.resource.ResourceInstance;

import java.util.List;

/**
 * Description: Fixes rule 6.DCM_DCM which returns IP addresses (replicated) that are not associated with a valid OS managed system
 */
public class NoIPRelatedToOSRuleFixer extends AbstractFixerRule {

	/**
	 * Fixer for 6.DCM_DCM. Takes the concrete CLI and REST invokers.
	 */
	public NoIPRelatedToOSRuleFixer(RuleRecord rule, List<ResourceInstance> resources, 
			DSCLIInvoker invoker, DSRESTInvoker restInover) {
		this.rule = rule;
		this.invoker = invoker;
		RESTinvoker = restInover;
		desc = new FixerDescriptor();
		desc.setResources(resources);
	}

	@Override
	protected AbstractFixStep[] getFixFlow() {
		RemoveMepFixStep removeResourceCommand = new RemoveMepFixStep(invoker);
		DiscoverSystemFixStep discoverCommand = new DiscoverSystemFixStep(invoker, RESTinvoker);
		return new AbstractFixStep[] { removeResourceCommand, discoverCommand };
	}
}
