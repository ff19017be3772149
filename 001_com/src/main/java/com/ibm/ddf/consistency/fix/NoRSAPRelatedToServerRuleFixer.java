/*
 * Fixer for RSAP resources whose related server is not valid. It stores the failing resources and
 * their related resources in one FixerDescriptor, together with the rule and both invokers.
 * getFixFlow returns MEP removal followed by system discovery.
 */
package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.resource.ResourceInstance;

import java.util.List;

/**
 * NoRSAPRelatedToServerRuleFixer - fixer for RSAP resources that are not associated with a valid server
 */
public class NoRSAPRelatedToServerRuleFixer  extends AbstractFixerRule {
	
	public NoRSAPRelatedToServerRuleFixer(RuleRecord rule, List<ResourceInstance> resources, 
			List<ResourceInstance> relatedResources, IDSInvoker cliInvoker, IDSInvoker restInoker) {
		this.rule = rule; 
		this.invoker = cliInvoker;
		this.RESTinvoker = restInoker;
		desc = new FixerDescriptor();
		desc.setResources(resources);
		desc.setRelatedResources(relatedResources);
	}

	@Override
	protected AbstractFixStep[] getFixFlow() {
		AbstractFixStep[] answer = new AbstractFixStep[2];
		answer[0] = new RemoveMepFixStep(invoker);
		answer[1] = new DiscoverSystemFixStep(invoker, RESTinvoker);
		return answer;
	}

}
