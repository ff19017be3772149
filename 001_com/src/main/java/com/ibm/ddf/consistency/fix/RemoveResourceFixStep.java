package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fixer step that removes the resources
 * 
 */
public class RemoveResourceFixStep extends AbstractFixStep {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * Default constructor
	 * 
	 * @param invoker
	 *            the invoker to use
	 */
	public RemoveResourceFixStep(IDSInvoker invoker) {
		super(invoker);
	}

	private static final String REMOVE_RESOURCE_STEP = "Resource Removal";

	@Override
	public DDFResult execute(FixerDescriptor pDesc, IFixStepListener listener) {
		MYLOGGER.info("Entering");
		List<ResourceInstance> resources = pDesc.getResources();
		// The value is true only for "true" in any letter case. A missing property or any other
		// value means no retry.
		boolean force = Boolean.parseBoolean(DDFCache.getDdfConfigurationProps().getProperty("fix.force_remove"));

		// Go over each resource, adding a remove thread to the executor
		IFixStepListener childListener = new FixerStepChildListener(resources.size());
		DDFResult result = null;

		for (ResourceInstance resource : resources) {
			synchronized (childListener) {
				try {
					executor.execute(new RemoveResourceThread(resource, childListener, force));
					// Unlike RemoveMepFixStep, progress is reported only after the task was
					// accepted.
					childListener.stepProgressUpdate(1);
					long startTime = System.currentTimeMillis();
					// As in RemoveMepFixStep, elapsed time decides the timeout, and exactly 50000
					// ms counts. A slow task keeps running until shutdownNow.
					childListener.wait(SINGLE_REMOVE_RESOURCE_TIMEOUT);
					// We need to check if the elapsed time is bigger than the timeout or equal to it
					if (System.currentTimeMillis() - startTime >= SINGLE_REMOVE_RESOURCE_TIMEOUT) {
						MYLOGGER.log(Level.WARNING, "*** Remove resource timeout reached for resource: " + resource.getResourceId() + " ***");
						// The timeout is recorded both in the returned result and in the child
						// error code. A later success does not clear it.
						result = new DDFResult(DDFResult.ERROR_TIMEOUT);
						childListener.setErrorCode(DDFResult.ERROR_TIMEOUT);
					}
				} catch (InterruptedException e) {
					MYLOGGER.log(Level.WARNING, "*** Thread interrupted during resource: " + resource.getResourceName() + " removal ***", e);
					// The interrupt flag is restored and the remaining resources are skipped; the
					// executor is still shut down and the parent listener notified below.
					Thread.currentThread().interrupt();
					result = new DDFResult(DDFResult.ERROR_SUSPEND);
					childListener.setErrorCode(DDFResult.ERROR_SUSPEND);
					break;
				} catch (RejectedExecutionException e) {
					// A rejected resource is skipped without an error code or a -4 result.
					MYLOGGER.log(Level.WARNING, "*** Thread execution was rejected for resource: " + resource.getResourceName() + " removal ***", e);
				}
			}
		}

		// Tasks that never started are returned here and logged as cancelled. Running ones are
		// interrupted.
		List<Runnable> awaitingResources = executor.shutdownNow();
		if (awaitingResources != null) {
			for (Runnable removeResourceThread : awaitingResources) {
				if (removeResourceThread instanceof RemoveResourceThread) {
					ResourceInstance resource = ((RemoveResourceThread) removeResourceThread).getResource();
					MYLOGGER.log(Level.WARNING, "*** Resource removal task was cancelled for resource: " + resource.getResourceId() + " ***");
				}
			}
		}
		if (listener != null) {
			listener.setErrorCode(childListener.getErrorCode());
			listener.stepCompleted();
		}

		MYLOGGER.info("Exiting");
		// With no timeout, the default DDFResult is returned even if a child set -5.
		return result == null ? new DDFResult() : result;
	}

	@Override
	public String getStepDescription() {
		return REMOVE_RESOURCE_STEP;
	}

	@Override
	public long getStepTimeout(FixerDescriptor desc) {
		if (desc == null) {
			return -1;
		} else {
			// This is 50 seconds per resource, with related resources counted even though only
			// getResources() is removed. For example, 4 + 1 gives 250000 ms, computed as a long.
			return (desc.getRelatedResources().size() + desc.getResources().size()) * SINGLE_REMOVE_RESOURCE_TIMEOUT;
		}
	}

	/**
	 * Child thread for the parallel execution of resource removal
	 */
	public class RemoveResourceThread implements Runnable {

		private IFixStepListener listener;
		private ResourceInstance resource;
		private boolean force;

		/**
		 * Sets the parameters for the resource removal
		 * 
		 * @param resource
		 *            The resource instance to remove
		 * @param listener
		 *            The listener for the resource removal
		 * @param force
		 *            Hidden parameter - indicates to rerun the removal if the first
		 *            removal failed and the resource is still on the server
		 */
		public RemoveResourceThread(ResourceInstance resource, IFixStepListener listener, boolean force) {
			this.listener = listener;
			this.resource = resource;
			this.force = force;
		}

		public ResourceInstance getResource() {
			return resource;
		}

		@Override
		public void run() {
			try {
				DDFResult result = mInvoker.removeResource(new String[] { resource.getResourceId() });
				// A non-null fetch means the removal did not take effect.
				ResourceInstance res = mInvoker.getResource(resource.getResourceId(), resource.getResourceType());
				if (res != null) {
					MYLOGGER.log(Level.SEVERE, "*** Resource: " + res.getResourceId() + " was not removed, it still exists. Remove result: " + result.toString());
					// force allows exactly one retry.
					if (force) {
						MYLOGGER.log(Level.INFO, "Attempting to remove resource " + resource.getResourceId() + " once again...");
						result = mInvoker.removeResource(new String[] { resource.getResourceId() });
						res = mInvoker.getResource(resource.getResourceId(), resource.getResourceType());
						// A resource still present after the retry is logged and marked below.
						if (res != null) {
							MYLOGGER.log(Level.SEVERE, "*** Resource: " + res.getResourceId() + " was not removed, it still exists. Remove Result: " + result.toString());
						}
					}
					if (res != null) {
						listener.setErrorCode(DDFResult.ERROR_COMMAND_FALIED);
					}
				}
			} catch (InvokerException e) {
				DDFResult failedResult = e.getFailedFRestult();
				MYLOGGER.log(Level.SEVERE, "*** Error occurred while removing resource. Failed result: " + (failedResult != null ? failedResult : "Not Applicable ***"), e);
				// -5 marks the failure on the child listener, which is copied to the parent.
				listener.setErrorCode(DDFResult.ERROR_COMMAND_FALIED);

			}
			if (listener != null) {
				listener.stepCompleted();
			}
		}
	}

}
