package com.ibm.ddf.console.problemresolution.commandstates;

import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.services.ISourceProviderService;

/**
 * Singleton factory used to retrieve the command states
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n"
        + "(C) Copyright Example Vendor 2013 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with\n"
        + "Example Vendor.\n\n\n")
public class CommandStatesFactory {

    /** singleton instance of the class */
    private static CommandStatesFactory inst = null;

    /** Source provider service. This is the service provider that provides
     * the enablement state of the problem resolution actions.  See 
     * {@link AbstractSourceProvider} for more information.
     */
    protected ISourceProviderService sourceProviderService;

    /**
     * Return singleton instance of factory.
     * 
     * @return factory
     */
    public synchronized static CommandStatesFactory getInstance() {
        // Because the method is synchronized, concurrent first calls still create one shared
        // instance. The public constructor can still create separate instances.
        if (inst == null) {
            inst = new CommandStatesFactory();
        }
        return inst;
    }

    /**
     * Constructor for the class.
     */
    public CommandStatesFactory() {
        super();
        // PlatformUI.getWorkbench() throws IllegalStateException until the workbench exists, so
        // the first getInstance call must come after workbench startup. The service is fetched
        // once and kept for the factory's lifetime.
        sourceProviderService = 
                (ISourceProviderService) PlatformUI.getWorkbench().
                    getService(ISourceProviderService.class);
    }

    /**
     * Returns the START problem resolution command state.
     * 
     * @return the START problem resolution command state
     */
    public StartProblemResolutionCommandState
        getStartProblemResolutionCommandState() {
        
        // Each getter looks the provider up by its class's VARIABLE and returns null if none is
        // registered under that name. The cast throws ClassCastException if another provider type
        // holds the name.
        return (StartProblemResolutionCommandState) sourceProviderService
                .getSourceProvider(StartProblemResolutionCommandState.VARIABLE);
    }
    
    
    /**
     * Returns the PAUSE problem resolution command state.
     * 
     * @return the PAUSE problem resolution command state
     */
    public PauseProblemResolutionCommandState 
                    getPauseProblemResolutionCommandState() {        
        return (PauseProblemResolutionCommandState) sourceProviderService
                .getSourceProvider(PauseProblemResolutionCommandState.VARIABLE);
    }

    
    /**
     * Returns the RESUME problem resolution command state.
     * 
     * @return the RESUME problem resolution command state
     */
    public ResumeProblemResolutionCommandState 
                    getResumeProblemResolutionCommandState() {
        return (ResumeProblemResolutionCommandState) sourceProviderService
                .getSourceProvider(ResumeProblemResolutionCommandState.VARIABLE);
    }
    
    
    /**
     * Returns the ABORT problem resolution command state.
     * 
     * @return the ABORT problem resolution command state
     */
    public AbortProblemResolutionCommandState 
                    getAbortProblemResolutionCommandState() {
        return (AbortProblemResolutionCommandState) sourceProviderService
                .getSourceProvider(AbortProblemResolutionCommandState.VARIABLE);
    }
}
