/*
 * Hands out the Health versions of the start, pause, resume and abort problem-resolution command
 * states through one lazily created shared factory. Each getter looks up a source provider in the
 * inherited sourceProviderService by the matching Health class's VARIABLE name, then casts it to
 * that Health subclass before returning it as the generic base type. Code written against
 * CommandStatesFactory therefore reaches the providers registered under the Health variable names.
 */
package com.ibm.ddf.console.health.commandstates;

import com.ibm.ddf.console.problemresolution.commandstates.AbortProblemResolutionCommandState;
import com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory;
import com.ibm.ddf.console.problemresolution.commandstates.PauseProblemResolutionCommandState;
import com.ibm.ddf.console.problemresolution.commandstates.ResumeProblemResolutionCommandState;
import com.ibm.ddf.console.problemresolution.commandstates.StartProblemResolutionCommandState;
import com.ibm.ddf.console.utils.Copyright;

/**
 * Factory that provides the instances of all the {@link ISourceProvider}s for the Health problem resolution commands.
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class HealthCommandStatesFactory extends CommandStatesFactory {

    /**
     * This class should be a singleton.
     */
    private static HealthCommandStatesFactory inst = null;

    /**
     * Constructor (private) to avoid instantiation from outside the class.
     */
    private HealthCommandStatesFactory() {
    }

    /**
     * Gets the singleton instance of this class.
     *
     * @return the singleton instance
     */
    public static synchronized HealthCommandStatesFactory getInstance() {
        // The check and the creation both run under the class lock from the synchronized modifier,
        // so two threads calling at once cannot each create a factory.
        if (null == inst) {
            inst = new HealthCommandStatesFactory();
        }
        // Each call after the first returns the same object.
        return inst;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory#getStartProblemResolutionCommandState()
     */
    @Override
    public StartProblemResolutionCommandState getStartProblemResolutionCommandState() {
        // The name passed here must match the one the Start provider was registered under. A
        // provider of another type under that name fails the cast with a ClassCastException, while
        // a null lookup result passes through the cast as null.
        return (StartHealthProblemResolutionCommandState) sourceProviderService.getSourceProvider((StartHealthProblemResolutionCommandState.VARIABLE));
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory#getPauseProblemResolutionCommandState()
     */
    @Override
    public PauseProblemResolutionCommandState getPauseProblemResolutionCommandState() {
        // Same lookup-and-cast as the start getter, keyed on the pause variable name.
        return (PauseHealthProblemResolutionCommandState) sourceProviderService
                .getSourceProvider((PauseHealthProblemResolutionCommandState.VARIABLE));
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory#getResumeProblemResolutionCommandState()
     */
    @Override
    public ResumeProblemResolutionCommandState getResumeProblemResolutionCommandState() {
        // Same lookup-and-cast as the start getter, keyed on the resume variable name.
        return (ResumeHealthProblemResolutionCommandState) sourceProviderService
                .getSourceProvider((ResumeHealthProblemResolutionCommandState.VARIABLE));
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.ddf.console.problemresolution.commandstates.CommandStatesFactory#getAbortProblemResolutionCommandState()
     */
    @Override
    public AbortProblemResolutionCommandState getAbortProblemResolutionCommandState() {
        // Same lookup-and-cast as the start getter, keyed on the abort variable name.
        return (AbortHealthProblemResolutionCommandState) sourceProviderService.getSourceProvider((AbortHealthProblemResolutionCommandState.VARIABLE));
    }

}
