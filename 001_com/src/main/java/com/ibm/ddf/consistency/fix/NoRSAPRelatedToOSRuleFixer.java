/*
 * Fixer for rule 7.DCM_DCM, which FixerManager picks for that rule. It stores the rule, both
 * invokers and the failing resources in a FixerDescriptor. getFixFlow returns two steps, MEP
 * removal and then system discovery, in that order.
 */
package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.cli.DSCLIInvoker;
import com.ibm.ddf.invokers.rest.DSRESTInvoker;
import com.ibm.ddf.resource.ResourceInstance;

import java.util.List;

/**
 * NoRSAPRelatedToOSRuleFixer - fixer for rule 7 DCM_DCM which finds RSAP resources that are not associated with valid OS artifacts
 */
public class NoRSAPRelatedToOSRuleFixer extends AbstractFixerRule {

	public NoRSAPRelatedToOSRuleFixer(RuleRecord rule,
			List<ResourceInstance> resources, DSCLIInvoker invoker, DSRESTInvoker restInover) {
		this.rule = rule;
		this.invoker = invoker;
		RESTinvoker= restInover;
		desc = new FixerDescriptor();
		desc.setResources(resources);
	}

	@Override
	protected AbstractFixStep[] getFixFlow() {
		AbstractFixStep[] answer = new AbstractFixStep[2];
		answer[0] = new RemoveMepFixStep(invoker);
		answer[1] = new DiscoverSystemFixStep(invoker, RESTinvoker);
		return answer;
	}
}
