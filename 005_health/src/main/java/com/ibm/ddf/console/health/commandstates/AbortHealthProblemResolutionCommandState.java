package com.ibm.ddf.console.health.commandstates;

import com.ibm.ddf.console.health.common.HealthProblemsFactory;
import com.ibm.ddf.console.problemresolution.commandstates.AbortProblemResolutionCommandState;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.utils.Copyright;

/**
 * {@link ISourceProvider} to store the state of the associated variable for the problem resolution abort command.
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class AbortHealthProblemResolutionCommandState extends AbortProblemResolutionCommandState {

    /**
     * The name of the variable that is used to store this {@link AbortHealthProblemResolutionCommandState}'s state.
     */
    public static final String VARIABLE = "com.ibm.ddf.console.health.problemresolution.abort.active"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * @see com.ibm.ddf.console.problemresolution.commandstates.AbortProblemResolutionCommandState#createProblemsFactory
     */
    @Override
    protected ProblemsFactory createProblemsFactory() {
        // Points the inherited abort logic at the Health problem objects, so an abort acts on the
        // Health selection and history. Every call returns the same shared factory instance.
        return HealthProblemsFactory.getInstance();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.ddf.console.problemresolution.commandstates.AbortProblemResolutionCommandState#getVariable()
     */
    @Override
    protected String getVariable() {
        // HealthCommandStatesFactory looks this provider up by this same constant, so the returned
        // name and the lookup key must stay identical.
        return AbortHealthProblemResolutionCommandState.VARIABLE;
    }
}
