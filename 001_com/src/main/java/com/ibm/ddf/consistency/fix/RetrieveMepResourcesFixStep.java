/*
 * Replaces the descriptor's resources with copies fetched through the REST invoker. For each
 * resource, it queries ME resources of the same type that are unlocked and carry that resource's
 * Guid, asking only for the host name and IPv4 properties, and it keeps the first match. Resources
 * with no match or a failed query are left out of the new list. Errors are recorded on the parent
 * listener, and the parent's code becomes the returned DDFResult.
 */
package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A fixer step that will retrieve the resource based on resource Id from Server
 */
public class RetrieveMepResourcesFixStep extends AbstractFixStep {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	/**
	 * These are the only properties requested for each fetched resource.
	 */
	private static final ResourceProperty[] PropertiesToRetrieve = { new ResourceProperty("HostName"), new ResourceProperty("IPv4Address"), new ResourceProperty("PrimaryHostname") };

	/**
	 * Default constructor
	 * 
	 * @param invoker
	 *            the invoker to use
	 */
	public RetrieveMepResourcesFixStep(IDSInvoker invoker, IDSInvoker DSRestInvoker) {
		super(invoker, DSRestInvoker);

	}

	@Override
	public DDFResult execute(FixerDescriptor pDesc, IFixStepListener parentListener) {
		MYLOGGER.info("Entering");

		List<ResourceInstance> resources = pDesc.getResources();
		List<ResourceInstance> updatedResources = new ArrayList<ResourceInstance>();
		// props is one reusable filter list. Index 0 holds the AccessState condition for the whole
		// loop, and index 1 holds the current resource's Guid condition.
		List<Condition> props = new ArrayList<Condition>();
		Set<List<Condition>> filterSet = new HashSet<List<Condition>>();

		// Go over each resource, retrieving it by its Guid
		IFixStepListener childListener = new FixerStepChildListener(resources.size());
		try {
			props.add(new Condition(new ResourceProperty("AccessState", "Unlocked", ResourceProperty.STRING)));
			// filterSet holds this list itself, so each Guid condition added below is part of the
			// next query.
			filterSet.add(props);

			for (ResourceInstance resource : resources) {
				try {
					props.add(new Condition(new ResourceProperty("Guid", resource.getResourceId(), ResourceProperty.STRING)));
					ResourceInstance[] unkownResource = null;
					unkownResource = RESTInvoker.getMEResources(false, 0, resource.getResourceType(), filterSet, PropertiesToRetrieve);

					childListener.stepProgressUpdate(1);

					// Only the first match is kept, and a null or empty answer simply drops the
					// resource.
					if (unkownResource != null && unkownResource.length > 0) {
						DDFUtilities.getIpAddressFromResource(unkownResource[0]);
						updatedResources.add(unkownResource[0]);
					}

				} catch (InvokerException e) {
					DDFResult failedResult = e.getFailedFRestult();
					MYLOGGER.log(Level.SEVERE, "*** Error occurred while retrieving resource. Failed result: " + (failedResult != null ? failedResult : "Not Applicable ***"), e);
					if (parentListener != null) {
						// A failed query marks the parent with ERROR_COMMAND_FALIED, and the loop
						// continues with the next resource.
						parentListener.setErrorCode(DDFResult.ERROR_COMMAND_FALIED);
					}

				}
				// This removes the Guid by index, so the next Guid lands at index 1 again. For
				// example, [AccessState, Guid A] becomes [AccessState], then [AccessState, Guid
				// B].
				props.remove(1);
			}

			// The list is replaced even when it is empty, for example when no resource matched.
			pDesc.setResources(updatedResources);

		} catch (ResourceException e) {
			// Either outer exception stops the loop and skips the replacement, so the original
			// resource list stays in the descriptor.
			MYLOGGER.severe("*** Failed to create a property object. Terminating the step. ***");
			if (parentListener != null) {
				parentListener.setErrorCode(DDFResult.ERROR_COMMAND_FALIED);
			}
		} catch (RuleParserException e) {
			MYLOGGER.severe("*** Failed to create a property object. Terminating the step. ***");
			if (parentListener != null) {
				parentListener.setErrorCode(DDFResult.ERROR_COMMAND_FALIED);
			}
		}

		if (parentListener != null) {
			parentListener.stepCompleted();
		}

		executor.shutdownNow();
		MYLOGGER.info("Exiting");
		if (null == parentListener)
			return null;
		// A null parent code maps to 0, otherwise the recorded code is returned.
		int RC = null == parentListener.getErrorCode() ? 0 : parentListener.getErrorCode().intValue();
		return new DDFResult(RC);

	}

	@Override
	public String getStepDescription() {
		return "MEP Resources Retrieval";
	}

	@Override
	public long getStepTimeout(FixerDescriptor desc) {
		if (desc == null) {
			return -1;
		} else {
			// The timeout is the combined size of both lists times SINGLE_ME_RETRIEVE_TIMEOUT.
			return (desc.getRelatedResources().size() + desc.getResources().size()) * SINGLE_ME_RETRIEVE_TIMEOUT;
		}
	}

}
