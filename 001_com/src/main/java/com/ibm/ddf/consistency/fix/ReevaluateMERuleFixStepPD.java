/*
 * Checks after a fix that the descriptor's first resource now has an OperatingSystem ME resource.
 * It reads the resource's OID property and looks up that ME through the inherited invoker. A
 * missing OID or an empty lookup marks the step in error with ERROR_CONSISTENCY. An
 * InvokerException returns its own failed result without notifying the listener.
 */
package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A fixer step that checks whether the operating system ME resource of the first resource now exists
 *
 */
public class ReevaluateMERuleFixStepPD extends AbstractFixStep{

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();


	/**
	 * Default constructor
	 * @param pInvoker
	 */
	public ReevaluateMERuleFixStepPD(IDSInvoker pInvoker) {
		super(pInvoker);
	}


	@Override
	public DDFResult execute(FixerDescriptor pDesc,IFixStepListener listener) {
		MYLOGGER.info("Entering");

		DDFResult result = new DDFResult();
		ResourceInstance OSriMe = null;

		try {
			ResourceProperty prop =  pDesc.getResources().get(0).getProperty("OID");

			// OID stays 0 when the property or its value is absent. Zero skips the lookup, so
			// OSriMe stays null and the consistency error below is reported.
			long OID = 0L;
			if (prop != null && prop.getValueObject() != null) {
				// The cast requires the stored value to be a Long.
				OID = (Long) prop.getValueObject();
			} 

			if (OID != 0L)
				OSriMe = mInvoker.getMEResource("OperatingSystem", OID);

		} catch (InvokerException e) {
			mError = true;
			// On failure, the exception's result is used if present, or else ERROR_UNKNOWN.
			result = e.getFailedFRestult() != null ? e.getFailedFRestult() : new DDFResult(DDFResult.ERROR_UNKNOWN);
			MYLOGGER.info("Exiting");
			return result;
		}

		// A null here covers both a lookup that found nothing and a missing OID.
		if (OSriMe==null){
			mError = true;
			String message = "Failed to fix the problem. Resource: " + pDesc.getResources().get(0).getResourceName() + " still have no MEP";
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
			return -1;
		} else {
			// This is a fixed timeout that does not depend on the resource count.
			return 30000L;
		}
	}

}
