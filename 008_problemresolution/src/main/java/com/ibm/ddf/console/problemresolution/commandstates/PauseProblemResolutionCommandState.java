package com.ibm.ddf.console.problemresolution.commandstates;

import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.problemresolution.common.SelectedProblem;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.utils.commandstates.BaseProblemResolutionCommandState;

/**
 * Source provider used to support PAUSE problem resolution.
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n"
        + "(C) Copyright Example Vendor 2013 All Rights Reserved.\n\n"
        + "US Government Users Restricted Rights - Use, duplication or\n"
        + "disclosure restricted by GSA ADP Schedule Contract with\n"
        + "Example Vendor.\n\n\n")
public class PauseProblemResolutionCommandState extends
        BaseProblemResolutionCommandState {

    /**
     * CommandStatesFactory looks this provider up by this string, so it must stay equal to the
     * name the provider is registered under.
     */
    public static final String VARIABLE = "com.ibm.ddf.console.problemresolution.pause.active";

    private ProblemsFactory problemsFactory;

    /**
     * Default constructor
     */
    public PauseProblemResolutionCommandState() {
        super();
        // createProblemsFactory is overridable and runs from the constructor, so an override runs
        // before its own class's field initializers.
        this.problemsFactory = createProblemsFactory();

    }

    protected ProblemsFactory createProblemsFactory() {
        return ProblemsFactory.getInstance();
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.ddf.console.utils.commandstates.BaseProblemResolutionCommandState
     * #getVariable()
     */
    @Override
    protected String getVariable() {
        return VARIABLE;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.ibm.ddf.console.utils.commandstates.BaseProblemResolutionCommandState
     * #getSelectedItemEnableState()
     */
    @Override
    protected String getSelectedItemEnableState() {
        // Stays DISABLED when no problem is selected.
        String value = DISABLED;

        // PAUSE problem resolution is enabled only if a problem is selected
        // and that has been started.
        SelectedProblem selectedProblem = problemsFactory
                .getSelectedProblem();
        if (selectedProblem != null) {
            // check the problem status of the selected problem
            switch (selectedProblem.getProblemStatus()) {
            case IN_PROGRESS:
                value = ENABLED;
                break;
            case COMPLETE:
            case ABORT:
            case PAUSE:
                value = DISABLED;
                break;
            default:
                // unknown or none so then disable the pause.
                value = DISABLED;
                break;
            }
        }
        return value;
    }

}
