/*
 * Builds a fixer whose descriptor holds the given resources and whose flow lists a
 * resource-removal step followed by a system-discovery step. The CLI invoker fills the inherited
 * invoker field, and the removal step uses only that invoker.
 */
package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.rest.DSRESTInvoker;
import com.ibm.ddf.resource.ResourceInstance;

import java.util.List;

/**
 * No Server MEP Fixer class
 *
 */
public class NoServerMepRuleFixer extends AbstractFixerRule {

	/**
	 * Default constructor
	 */
	public NoServerMepRuleFixer(RuleRecord rule, List<ResourceInstance> resources, IDSInvoker cliInvoker, DSRESTInvoker restInvoker) {
		super();
		this.rule = rule;
		this.invoker = cliInvoker;
		this.RESTinvoker = restInvoker;
		desc = new FixerDescriptor();
		desc.setResources(resources);
	}

	@Override
	protected AbstractFixStep[] getFixFlow() {
		// Discovery gets both invokers, while removal gets only the CLI one.
		return new AbstractFixStep[]{new RemoveResourceFixStep(invoker),new DiscoverSystemFixStep(invoker, RESTinvoker)};
	}
}
