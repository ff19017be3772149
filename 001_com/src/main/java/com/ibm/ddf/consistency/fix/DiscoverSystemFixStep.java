package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This step will use the REST Invoker to perform discovery for a set of ips.
 *
 */
public class DiscoverSystemFixStep extends AbstractFixStep
{
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	private static final String DISCOVERY_STEP = "System Discovery";
	
	/** 3 minutes for a single discovery */
	private static final long SINGLE_DISCOVERY_TIMEOUT = 180000; //ms

	/**
	 * Discovery step
	 * 
	 * @param pInvoker The IDS invoker.
	 * @param restInovker The IDS REST invoker used for the discovery.
	 */
	public DiscoverSystemFixStep(IDSInvoker pInvoker, IDSInvoker restInovker) 
	{
        super(pInvoker, restInovker);
	}
	
    /* (non-Javadoc)
     * @see com.ibm.ddf.consistency.fix.AbstractFixStep#execute(com.ibm.ddf.consistency.fix.FixerDescriptor, com.ibm.ddf.consistency.fix.IFixStepListener)
     */
    @Override
	public DDFResult execute(FixerDescriptor pDesc, IFixStepListener listener)
	{
        MYLOGGER.info("Entering");
        
        List<ResourceInstance> resources = pDesc.getResources();
        DDFResult result = new DDFResult();
        
        // A set is used so that an address shared by several resources is discovered once.
        Set<String> ipAddresseSet = new HashSet<String>();
        
        for(ResourceInstance resource : resources)
        {
            String[] ips = (String[])DDFUtilities.getPropValue(resource, "DDF_IPv4Address");
            
            if(ips != null && ips.length > 0) 
            {
                ipAddresseSet.addAll(Arrays.asList(ips));
            }
        }
        
        // removing wrong IP addresses that may have found its way to the resource instances
        List<String> ipsToBeRemoved = new ArrayList<String>();
        // Invalid entries are gathered first and removed afterwards, because removing from a
        // HashSet while iterating it throws ConcurrentModificationException.
        for(String ip : ipAddresseSet)
        {
            if(!DDFUtilities.isIPAddress(ip))
            {
                ipsToBeRemoved.add(ip);
            }
        }
        
        for(String ip : ipsToBeRemoved)
        {
            ipAddresseSet.remove(ip);
        }

        DDFResult failedResult = null;
        // A total of 100 matches the percentage scale of the discovery progress, so each reported
        // gain maps one to one to a printed percent. This listener only reports progress; it is
        // not the listener the rule waits on.
        FixerStepChildListener childListener = new FixerStepChildListener(100);
        
        try 
        {
            // A non-null stdout is taken as the discovery ID, which is used for polling and for
            // the final delete.
            result = RESTInvoker.discover(ipAddresseSet.toArray(new String[0]), null);
            
            // if discovery ID was returned for further parsing
            if(result != null && result.getStdout() != null)
            {
                // retrieve discovery progress form IDS periodically
                int progress;
                int last = 0;//default
                
                // Progress is polled every 5 seconds, and only a value of exactly 100 ends the
                // loop. An interrupt during the sleep returns -8 at once.
                do
                {
                    // sleep 5 seconds
                    try 
                    {
                        Thread.sleep(5000L);
                    } 
                    catch (InterruptedException e) 
                    {
                        MYLOGGER.log(Level.WARNING, "*** discovery step was interrupted ***", e);
                        Thread.currentThread().interrupt();
                        if(listener != null)
                        {
                            listener.stepCompleted();
                        }
                        return new DDFResult(DDFResult.ERROR_SUSPEND);
                    }
                    
                    progress = RESTInvoker.getDiscoverProgress(result.getStdout());
                    
                    // Only gains are forwarded, so a value that repeats or drops prints nothing.
                    if(progress - last > 0)
                    {
                        childListener.stepProgressUpdate(progress - last);
                        last = progress;
                    }
                }
                while(progress != 100);
                
                // delete the dicovery ID from IDS
                try 
                {
                    RESTInvoker.deleteDiscoverIDRecord(result.getStdout());
                } 
                catch (InvokerException e) 
                {
                    // is ignorable since this record may be deleted by IDS automatically
                }
            }
            
            childListener.stepCompleted();
        } 
        catch (InvokerException e) 
        {
            // This sets -5 on the listener and returns the invoker's failed result if the
            // exception carries one, otherwise -5.
            if(listener != null)
            {
                listener.setErrorCode(DDFResult.ERROR_COMMAND_FALIED);
            }
            
            failedResult = (e.getFailedFRestult() != null) ? e.getFailedFRestult() : new DDFResult(DDFResult.ERROR_COMMAND_FALIED);
            MYLOGGER.log(Level.WARNING, "*** Exception occurred during command execution ***", e);
        }
        
        // The rule's listener is notified after both success and invoker failure, so the waiting
        // rule resumes. The interrupt path notifies it itself before returning early.
        if(listener != null)
        {
            listener.stepCompleted();
        }
        
        // in case of discovery error, return the failed result
        MYLOGGER.info("Exiting");
        return failedResult != null ? failedResult : result;
	}
	
	/**
	 * 
	 * @return the step description
	 */
	@Override
	public String getStepDescription()
	{
		return DISCOVERY_STEP;
	}

    /**
     * Steps timeout is a multiple of the single discovery timeout by the number of resources and related resources.
     * 
     * @param desc The descriptor of the resources.
     * 
     * @return -1 if no descriptor is given, otherwise the timeout in milliseconds
     */
    @Override
    public long getStepTimeout(FixerDescriptor desc)
    {
        if(desc == null)
        {
            return -1; 
        }
        
        // Each resource and each related resource adds 3 minutes. For example, 2 resources and 1
        // related resource give 540000 ms. A null descriptor gives -1, which means no timeout.
        return (desc.getRelatedResources().size() + desc.getResources().size()) * SINGLE_DISCOVERY_TIMEOUT;
    }
}
