package com.ibm.ddf.console.health.commandstates;

import com.ibm.ddf.console.health.common.ActionsEnableState;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.utils.commandstates.BaseProblemResolutionCommandState;

/**
 * {@link ISourceProvider} to store the state of the associated variable for the tests start command.
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class StartHealthTestsCommandState extends BaseProblemResolutionCommandState {

    /**
     * The name of the variable that is used to store this {@link StartHealthTestsCommandState}'s state.
     */
    public static final String VARIABLE = "com.ibm.ddf.console.health.start.active"; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * @see com.ibm.ddf.console.utils.commandstates.BaseProblemResolutionCommandState#getVariable()
     */
    @Override
    protected String getVariable() {
        // UIUtils fetches this provider by this constant, so the name returned here must match the
        // key it looks up.
        return VARIABLE;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.ddf.console.utils.commandstates.BaseProblemResolutionCommandState#getSelectedItemEnableState()
     */
    @Override
    protected String getSelectedItemEnableState() {
        // Mirrors the flag last stored through ActionsEnableState.setRunTestsEnabled. That flag
        // starts false, so run stays disabled until the setter turns it on.
        if (ActionsEnableState.isRunTestsEnabled()) {
            return ENABLED;
        } else {
            return DISABLED;
        }
    }

}
