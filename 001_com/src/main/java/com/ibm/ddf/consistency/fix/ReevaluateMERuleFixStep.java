/*
 * Re-runs a rule record to check that a fix took effect. The rule's recorded failures are cleared
 * in ReportFactory, the rule is executed again, and the step fails if the descriptor's first
 * resource is reported again. Any failure sets the inherited mError flag and returns a failing
 * DDFResult, while success returns a default DDFResult.
 */
package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A fixer step that will re-evaluate the filters of a rule record
 *
 */
public class ReevaluateMERuleFixStep extends AbstractFixStep{

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * The rule whose report entries are cleared and which is executed again. It is fixed at
	 * construction.
	 */
	private RuleRecord mRule;

	/**
	 * Default constructor
	 * @param pInvoker
	 */
	public ReevaluateMERuleFixStep(IDSInvoker pInvoker, RuleRecord pRule) {
		super(pInvoker);
		this.mRule = pRule;
	}


	@Override
	public DDFResult execute(FixerDescriptor pDesc,IFixStepListener listener) {
		MYLOGGER.info("Entering");

		DDFResult result = new DDFResult();
		//Clear the report factory from all the failures for this rule
		ReportFactory.clearRule(mRule.getId());
		// Because failures are cleared first, any entry found below comes from this execution and
		// not from an earlier run.
		try {
			mRule.execute(null);
		} catch (InvokerException e) {
			mError = true;
			// An InvokerException ends the step with its own failed result, or ERROR_UNKNOWN when
			// it carries none. The listener is not notified on this path.
			result = e.getFailedFRestult() != null ? e.getFailedFRestult() : new DDFResult(DDFResult.ERROR_UNKNOWN);
			MYLOGGER.info("Exiting");
			return result;
		}
		// Only the first resource is checked, so the step needs a non-empty resource list.
		boolean contains = ReportFactory.isRuleContainingResourceInstance(mRule.getId(), pDesc.getResources().get(0));
		if (contains) {
			mError = true;
			String message = "Failed to re-evaluate rule " + mRule.getId() + ". Resource: " + pDesc.getResources().get(0).getResourceName() + " still reported as failed";
			MYLOGGER.log(Level.SEVERE, "*** " + message + " ***");
			result = new DDFResult(DDFResult.ERROR_CONSISTENCY);
		}

		if (listener != null) {
			listener.stepCompleted();
		}
		MYLOGGER.info("Exiting");
		return result;
	}

	@Override
	public String getStepDescription() {
		return "Resource Revalidation"; 
	}


	@Override
	public long getStepTimeout(FixerDescriptor desc) {
		if(desc == null) {
			// A null descriptor gives -1. Otherwise the value is a fixed 30000, whatever the
			// number of resources.
			return -1;
		} else {
			return 30000L;
		}
	}

}
