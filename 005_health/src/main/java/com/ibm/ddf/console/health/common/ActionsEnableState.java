package com.ibm.ddf.console.health.common;

import com.ibm.ddf.console.utils.Copyright;

/**
 * Class for tracking the enablement of actions.
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class ActionsEnableState {

    /**
     * Boolean value to represent if 'run tests' action should be enabled for selection.
     */
    private static boolean runTestsEnabled = false;

    /**
     * Boolean value to represent if 'abort tests' action should be enabled for selection.
     */
    private static boolean abortTestsEnabled = false;

    /**
     * Setter for the run tests enable state.
     *
     * @param runTestsEnabled
     *            boolean value to set as the new 'run tests' enable state
     */
    public synchronized static void setRunTestsEnabled(boolean runTestsEnabled) {
        // Only stores the flag. The menu items keep their old state until
        // UIUtils.setHealthMenuItemsState makes the providers re-read it.
        ActionsEnableState.runTestsEnabled = runTestsEnabled;
    }

    /**
     * Setter for the abort tests enable state.
     *
     * @param abortTestsEnabled
     *            boolean value to set as the new 'abort tests' enable state
     */
    public synchronized static void setAbortTestsEnabled(boolean abortTestsEnabled) {
        // Only stores the flag. The abort menu item changes only after
        // UIUtils.setHealthMenuItemsState runs.
        ActionsEnableState.abortTestsEnabled = abortTestsEnabled;
    }

    /**
     * @return the runTestsEnabled
     */
    public static boolean isRunTestsEnabled() {
        // Read by StartHealthTestsCommandState to choose ENABLED or DISABLED. Returns false until
        // a setter has run.
        return runTestsEnabled;
    }

    /**
     * @return the abortTestsEnabled
     */
    public static boolean isAbortTestsEnabled() {
        // Read by AbortHealthTestsCommandState to choose ENABLED or DISABLED. Returns false until
        // a setter has run.
        return abortTestsEnabled;
    }

}
