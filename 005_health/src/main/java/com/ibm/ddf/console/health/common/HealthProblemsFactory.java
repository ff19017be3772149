/*
 * Gives the generic ProblemsFactory getters the Health versions of the last-resolved problem, the
 * selected problem and the resolved-problems history, each taken from its own shared instance. The
 * Health start, pause, resume and abort command states get this factory from
 * createProblemsFactory, so they all read and update the same Health objects.
 */
package com.ibm.ddf.console.health.common;

import com.ibm.ddf.console.health.common.history.HealthResolvedProblemsHistory;
import com.ibm.ddf.console.problemresolution.common.LastResolvedProblem;
import com.ibm.ddf.console.problemresolution.common.ProblemsFactory;
import com.ibm.ddf.console.problemresolution.common.SelectedProblem;
import com.ibm.ddf.console.problemresolution.common.history.ResolvedProblemsHistory;
import com.ibm.ddf.console.utils.Copyright;

/**
 * Factory that provides common Health objects.
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class HealthProblemsFactory extends ProblemsFactory {

    /**
     * This class should be a singleton.
     */
    private static HealthProblemsFactory inst = null;

    /**
     * Gets the singleton instance of this class.
     *
     * @return the singleton instance
     */
    public static synchronized HealthProblemsFactory getInstance() {
        // Created on first use, with the synchronized method keeping two concurrent first calls
        // from creating two factories.
        if (null == inst) {
            inst = new HealthProblemsFactory();
        }
        return inst;
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.ddf.console.problemresolution.common.ProblemsFactory#getLastResolvedProblem()
     */
    @Override
    public LastResolvedProblem getLastResolvedProblem() {
        // Returns the shared instance rather than a new one, so every caller sees the same last
        // resolved problem.
        return HealthLastResolvedProblem.getInstance();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.ddf.console.problemresolution.common.ProblemsFactory#getSelectedProblem()
     */
    @Override
    public SelectedProblem getSelectedProblem() {
        // Returns the shared instance, so every caller reads the same selected problem.
        return HealthSelectedProblem.getInstance();
    }

    /*
     * (non-Javadoc)
     * @see com.ibm.ddf.console.problemresolution.common.ProblemsFactory#getResolvedProblemsHistory()
     */
    @Override
    public ResolvedProblemsHistory getResolvedProblemsHistory() {
        // Returns the shared history instance, so all callers work on one list.
        return HealthResolvedProblemsHistory.getInstance();
    }

}
