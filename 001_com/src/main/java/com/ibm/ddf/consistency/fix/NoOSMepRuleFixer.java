package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.resource.ResourceInstance;

import java.util.List;

/**
 * ClassName: NoOSMepRuleFixer
 * Description: Fixes rule 1.DCM_ME which checks for IP uniqueness
 */
public class NoOSMepRuleFixer extends AbstractFixerRule {
	
	public NoOSMepRuleFixer(RuleRecord rule, List<ResourceInstance> resources, 
			IDSInvoker cliInvoker, IDSInvoker restInover) {
		this.rule = rule; 
		this.invoker = cliInvoker;
		RESTinvoker = restInover;
		desc = new FixerDescriptor();
		desc.setResources(resources);
	}
	
	/**
	 * Removes the resource itself rather than a MEP, then rediscovers the system, in that order.
	 */
	@Override
	protected AbstractFixStep[] getFixFlow() {
		// define the fix flow steps for this rule processing
		RemoveResourceFixStep removeResourceCommand = new RemoveResourceFixStep(invoker);
		DiscoverSystemFixStep discoverCommand = new DiscoverSystemFixStep(invoker, RESTinvoker);
		return new AbstractFixStep[] { removeResourceCommand, discoverCommand };
	}
}
