/*
 * Tracks four OSGi services for the plugin and exposes them through public fields of the shared
 * instance. start stores the bundle context and opens one ServiceTracker per service interface,
 * each using this object as its customizer. addingService and removedService then fill and clear
 * the matching field as services appear and go away. stop closes the trackers before clearing the
 * shared instance.
 */
package com.ibm.director.ddf.server.plugin;

import com.ibm.sysmgmt.resource.caching.ResourceCachingService;
import com.ibm.usmi.services.localsystem.ILocalSystemService;
import com.ibm.usmi.services.manageablecomponent.IManageableComponentService;
import com.ibm.usmi.services.manageableelement.IManageableElementService;

import org.eclipse.core.runtime.Plugin;
import org.osgi.framework.BundleContext;
import org.osgi.framework.ServiceReference;
import org.osgi.util.tracker.ServiceTracker;
import org.osgi.util.tracker.ServiceTrackerCustomizer;

/**
 *  The DDF Activator class controls the plugin life cycle
 */
public class Activator extends Plugin implements ServiceTrackerCustomizer {

    // The plug-in ID
    public static final String PLUGIN_ID = "DDFCLI";

    // The shared instance
    private static Activator plugin;
    /**
     * Set by addingService and reset to null by removedService; callers must check for null,
     * because the service may be absent or withdrawn at any time.
     */
    public IManageableElementService elementService = null;
    public IManageableComponentService componentService = null;
    public ILocalSystemService localService = null;
    public ResourceCachingService rcs = null;
    
    private ServiceTracker elementserviceTracker = null;          
    private ServiceTracker componentServiceTracker = null;          
    private ServiceTracker rcsServiceTracker = null;          
    private ServiceTracker localServiceTracker = null;          
    private BundleContext bundleContext;

    
    /**
     * The constructor
     */
    public Activator() {
    }

    @Override
    public void start(BundleContext context) throws Exception {
        super.start(context);
        plugin = this;
        // Must be assigned before any tracker opens, because open can call addingService at once
        // for services already registered, and addingService uses this context.
        bundleContext = context;
        
        elementserviceTracker = new ServiceTracker(context, IManageableElementService.class.getName(), this);
        elementserviceTracker.open();

        componentServiceTracker = new ServiceTracker(context, IManageableComponentService.class.getName(), this);
        componentServiceTracker.open();

        rcsServiceTracker = new ServiceTracker(context, ResourceCachingService.class.getName(), this);
        rcsServiceTracker.open();

        localServiceTracker = new ServiceTracker(context, ILocalSystemService.class.getName(), this);
        localServiceTracker.open();
    }

    @Override
    public void stop(BundleContext context) throws Exception {
      // Closing a tracker calls removedService for each service it still tracks, so the matching
      // fields are cleared here.
      elementserviceTracker.close();
      componentServiceTracker.close();
      rcsServiceTracker.close();
      localServiceTracker.close();
      plugin = null;
      super.stop(context);
    }

    /** 
     * Returns the shared instance.
     */
    public static Activator getDefault() {
      return plugin;
    }

    /**
     * Each service object is fetched once and tested against the four interfaces in a fixed order.
     * A service that implements several interfaces fills only the first matching field. Returning
     * null tells the tracker not to track the reference.
     */
    public Object addingService(ServiceReference servRef) 
    {
        Object service = bundleContext.getService(servRef);
        if (service instanceof IManageableElementService)
        {
            elementService = (IManageableElementService)service;
            return elementService;
        } 
        else if (service instanceof IManageableComponentService)
        {
            componentService = (IManageableComponentService)service;
            return componentService;
        }
        else if (service instanceof ResourceCachingService)
        {
            rcs = (ResourceCachingService)service;
            return rcs;
        }
        else if (service instanceof ILocalSystemService)
        {
            localService = (ILocalSystemService)service;
            return localService;
        }
        return null;
    }
    
    /**
     * Left empty because the tracked service object stays the same, so the stored field remains
     * valid.
     */
    public void modifiedService(ServiceReference servRef, Object service) 
    {       
    }

    /**
     * Uses the same test order as addingService, then releases the reference that addingService
     * obtained.
     */
    public void removedService(ServiceReference pServiceRef, Object pService) 
    {
        if (pService instanceof IManageableElementService)
        {
            elementService = null;
        }
        else if (pService instanceof IManageableComponentService)
        {
            componentService = null;
        }
        else if (pService instanceof ResourceCachingService)
        {
            rcs = null;
        }
        else if (pService instanceof ILocalSystemService)
        {
            localService = null;
        }
        bundleContext.ungetService(pServiceRef);
    }
}
