package com.ibm.ddf.console.health.common;

import com.ibm.ddf.console.problemresolution.common.LastResolvedProblem;
import com.ibm.ddf.console.utils.Copyright;

/**
 * The class provides access to the information of the last problem that was resolved.
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class HealthLastResolvedProblem extends LastResolvedProblem {

    /**
     * This class should be a singleton.
     */
    private static HealthLastResolvedProblem inst = null;

    /**
     * Constructor (private) to avoid instantiation from outside the class.
     */
    private HealthLastResolvedProblem() {
    }

    /**
     * Gets the singleton instance of this class.
     *
     * @return the singleton instance
     */
    public static synchronized HealthLastResolvedProblem getInstance() {
        // Created lazily under the class lock, so every caller shares one record of the last
        // resolved Health problem. This includes HealthProblemsFactory.getLastResolvedProblem.
        if (null == inst) {
            inst = new HealthLastResolvedProblem();
        }
        return inst;
    }

}
