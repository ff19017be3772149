/*
 * Removes the MEP of every resource and then of every related resource in the descriptor, one at a
 * time. Each removal runs as a RemoveMeThread on the inherited executor, while the caller waits on
 * a shared child listener for up to SINGLE_REMOVE_MEP_TIMEOUT. Timeouts, interrupts and failed
 * removals set error codes on that child listener. Its code is copied to the parent listener, and
 * the parent's code becomes the returned DDFResult. The executor is shut down when the step ends.
 */
package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.List;
import java.util.concurrent.RejectedExecutionException;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Fixer step that removes MEP resources
 *
 */
public class RemoveMepFixStep extends AbstractFixStep {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * Default constructor
	 * @param invoker the invoker to use
	 */
	public RemoveMepFixStep(IDSInvoker invoker){
		super(invoker);
	}

	@Override
	public DDFResult execute(FixerDescriptor pDesc, IFixStepListener parentListener) {
		MYLOGGER.info("Entering");

		List<ResourceInstance> resources = pDesc.getResources();
		List<ResourceInstance> relatedResources = pDesc.getRelatedResources();

		// The child listener is sized to the combined count of both lists, one unit per removal.
		IFixStepListener childListener = new FixerStepChildListener(resources.size()+relatedResources.size());

		// Both lists share one listener, so an error from either list reaches the parent code.
		removeResources(resources, childListener);
		removeResources(relatedResources, childListener);

		if (parentListener != null) {
			// The parent receives the child's code before stepCompleted, so the completion carries
			// the final code.
			parentListener.setErrorCode(childListener.getErrorCode());
			parentListener.stepCompleted();
		}

		// shutdownNow returns the tasks that never started, and each one is logged as cancelled.
		List<Runnable> awaitingResources = executor.shutdownNow();
		if (awaitingResources != null) {
			for (Runnable removeMeResourceThread: awaitingResources) {
				if (removeMeResourceThread instanceof RemoveMeThread) {
					ResourceInstance resource = ((RemoveMeThread) removeMeResourceThread).getResource();
					MYLOGGER.log(Level.WARNING, "*** Resource removal task was cancelled for resource: " + resource.getResourceId()+" ***");
				}
			}
		}

		executor.shutdownNow();
		MYLOGGER.info("Exiting");
		// With no parent listener the step returns null instead of a DDFResult.
		if (null == parentListener)
			return null;
		// A null code maps to 0. For example, a parent code of ERROR_TIMEOUT becomes
		// DDFResult(ERROR_TIMEOUT).
		int RC = null == parentListener.getErrorCode() ? 0 : parentListener.getErrorCode().intValue();
		return new DDFResult(RC);
	}

	/**
	 * Submits one removal task per resource and blocks on the listener's monitor before the next
	 * one. The task is submitted while the monitor is held, and wait releases it, so a completion
	 * that synchronizes on the listener cannot slip in before the wait begins.
	 */
	private void removeResources(List<ResourceInstance> resources, IFixStepListener childListener) {

		for (ResourceInstance resource : resources) {
			// When the listener is null, no resource in the list is removed.
			if ( childListener != null) {
				// Progress is counted before submitting, so a rejected task still advances it.
				childListener.stepProgressUpdate(1);
				synchronized (childListener) {
					try{
						executor.execute(new RemoveMeThread(resource,childListener));
						long startTime = System.currentTimeMillis();
						// Object.wait(long) returns nothing that tells a timeout apart from a
						// notification, so the elapsed time is measured instead.
						childListener.wait(SINGLE_REMOVE_MEP_TIMEOUT);
						//We need to check if the elapsed time is bigger than the timeout or equal to it
						if ( System.currentTimeMillis()-startTime >= SINGLE_REMOVE_MEP_TIMEOUT) {
							// After a timeout the task may still be running, and the loop moves on
							// to the next resource anyway.
							MYLOGGER.log(Level.WARNING, "*** Remove resource timeout reached for resource: " + resource.getResourceId() + " ***");
							childListener.setErrorCode(DDFResult.ERROR_TIMEOUT);
						}
					}catch (InterruptedException e) {
						MYLOGGER.log(Level.WARNING, "*** Thread interrupted during resource: " + resource.getResourceName() + " removal ***", e);
						// The thread's interrupt flag is restored and an error code is set. The
						// remaining resources in this list are skipped.
						Thread.currentThread().interrupt();
						// An interrupt restores the thread's flag and returns at once. The rest of
						// this list is skipped, but the caller still processes the related list.
						childListener.setErrorCode(DDFResult.ERROR_COMMAND_FALIED);
						return;
					}catch (RejectedExecutionException e) {
						// A rejected task is only logged and sets no error code.
						MYLOGGER.log(Level.WARNING, "*** Thread execution was rejected for resource: " + resource.getResourceName() + " removal ***", e);
					}
				}
			}
		}
	}



	@Override
	public String getStepDescription() {
		return "MEP Resource Removal";
	} 

	@Override
	public long getStepTimeout(FixerDescriptor desc) {
		if(desc == null) {
			return -1;
		} else {
			// The timeout is the combined count times the single-removal timeout. For example, two
			// resources and one related resource give three times SINGLE_REMOVE_MEP_TIMEOUT.
			return (desc.getRelatedResources().size()+desc.getResources().size())*SINGLE_REMOVE_MEP_TIMEOUT; 
		}
	}

	/**
	 * Removes one MEP, selected by a Guid property built from the resource ID. Either failure
	 * records ERROR_COMMAND_FALIED, and stepCompleted is reached on success as well as on failure.
	 */
	public class RemoveMeThread implements Runnable {

		private IFixStepListener listener;
		private ResourceInstance resource;

		public RemoveMeThread(ResourceInstance resource, IFixStepListener listener){
			this.listener = listener;
			this.resource = resource;
		}

		public ResourceInstance getResource(){
			return resource;
		}

		@Override
		public void run() {
			try {
				// The filter is a Guid property of type "string" holding the resource's ID.
				mInvoker.removeMepResource(new ResourceProperty("Guid",resource.getResourceId(),"string"));
			} catch (InvokerException e) {
				DDFResult failedResult = e.getFailedFRestult();
				MYLOGGER.log(Level.SEVERE, "*** Error occurred while removing resource. Failed result: " + (failedResult != null ? failedResult : "Not Applicable ***"), e);

				listener.setErrorCode(DDFResult.ERROR_COMMAND_FALIED);

			} catch (ResourceException e) {
				listener.setErrorCode(DDFResult.ERROR_COMMAND_FALIED);
				// A ResourceException here comes from building the filter property, before any
				// removal is attempted.
				MYLOGGER.log(Level.SEVERE, "*** Error occurred while creating the GUID filter property for GUID: " + resource.getResourceId() + " ***");
			}
			if (listener != null) {
				listener.stepCompleted();
			}
		}
	}
}
