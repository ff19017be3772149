package com.ibm.ddf.console.health.commandstates;

import com.ibm.ddf.console.health.common.HealthProblemsFactory;
import com.ibm.ddf.console.problemresolution.commandstates.PauseProblemResolutionCommandState;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.utils.Copyright;

/**
 * {@link ISourceProvider} to store the state of the associated variable for the problem resolution pause command.
 *
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class PauseHealthProblemResolutionCommandState extends PauseProblemResolutionCommandState {

    /**
     * The name of the variable that is used to store this {@link PauseHealthProblemResolutionCommandState}'s state.
     */
    public static final String VARIABLE = "com.ibm.ddf.console.health.problemresolution.pause.active"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * @see com.ibm.ddf.console.problemresolution.commandstates.PauseProblemResolutionCommandState#createProblemsFactory()
     */
    @Override
    protected ProblemsFactory createProblemsFactory() {
        // Gives the inherited pause logic the Health problem objects, so pausing works on the
        // Health selection and history. Every call returns the one shared factory instance.
        return HealthProblemsFactory.getInstance();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.ddf.console.problemresolution.commandstates.PauseProblemResolutionCommandState#getVariable()
     */
    @Override
    protected String getVariable() {
        // HealthCommandStatesFactory finds this provider by this same constant, so the returned
        // name and the lookup key must not diverge.
        return PauseHealthProblemResolutionCommandState.VARIABLE;
    }

}
