/*
 * Runs a fixed repair flow for one resource outside a rule run: removal, rediscovery, then
 * re-evaluation of the ME rule. Every step receives the same single-resource descriptor and a null
 * listener. The run stops at the first step whose error() is true, then logs a closing message.
 */
package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.rest.DSRESTInvoker;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.text.MessageFormat;
import java.util.Collections;
import java.util.ResourceBundle;
import java.util.logging.Level;

/**
 * ClassName: NoOSMepFixerPD
 * Description: Wrapper class for OOTB MEP rule fixer for PD
 */
public class NoOSMepFixerPD {

	private IDSInvoker mInvoker;
	private DSRESTInvoker RESTInvoker;
	private FixerDescriptor mDesc;
	private ResourceBundle mri = DDFCache.getMri();
	
	public NoOSMepFixerPD(ResourceInstance pResource, IDSInvoker pInvoker, DSRESTInvoker restInover) {
		mInvoker = pInvoker;
		RESTInvoker = restInover;
		mDesc = new FixerDescriptor();
		mDesc.setResources(Collections.singletonList(pResource));
	}

	/**
	 * getFixFlow() - defines the object fixing logic 
	 * @return
	 */
	private AbstractFixStep[] getFixFlow() {
		RemoveResourceFixStep removeResourceCommand = new RemoveResourceFixStep(mInvoker);
		DiscoverSystemFixStep discoverCommand = new DiscoverSystemFixStep(mInvoker, RESTInvoker);
		// The re-evaluation step is last, so it runs only after removal and discovery finished
		// without error.
		ReevaluateMERuleFixStepPD reevaluateCommand = new ReevaluateMERuleFixStepPD(mInvoker);
		return new AbstractFixStep[] { removeResourceCommand, discoverCommand, reevaluateCommand };
	}

	public void execute() {
		AbstractFixStep[] steps = getFixFlow();
		String msg = null;
		DDFResult result = new DDFResult();
		for (AbstractFixStep step : steps) {
			msg = MessageFormat.format(mri.getString("DDF534_EXECUTING_STEP"),step.getStepDescription());
			DDFLogUtils.printAndLog(Level.INFO, msg);

			// No step listener is passed. The step's return code is only logged, and whether to
			// continue depends on step.error().
			result = step.execute(mDesc, null);
			msg = MessageFormat.format(mri.getString("DDF529_STEP_COMPLETE"), step.getStepDescription(),result.getReturnCode());
			DDFLogUtils.printAndLog(Level.INFO, msg);
			// Breaking here skips the remaining steps, so a failed removal prevents rediscovery
			// and re-evaluation.
			if (step.error()) {
				msg = MessageFormat.format(mri.getString("DDF1024"),step.getStepDescription());
				DDFLogUtils.printAndLog(Level.INFO, msg);
				break;
			}
		}
		msg = mri.getString("DDF530");
		DDFLogUtils.printAndLog(Level.INFO, msg);
	}

}
