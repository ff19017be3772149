package com.ibm.ddf.console.health.common;

import com.ibm.ddf.console.problemresolution.common.SelectedProblem;
import com.ibm.ddf.console.utils.Copyright;

/**
 * The class provides access to the information of the currently selected Health problem.
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class HealthSelectedProblem extends SelectedProblem {

    /**
     * This class should be a singleton.
     */
    private static HealthSelectedProblem inst = null;

    /**
     * Constructor (private) to avoid instantiation from outside the class.
     */
    private HealthSelectedProblem() {
    }

    /**
     * Gets the singleton instance of this class.
     *
     * @return the singleton instance
     */
    public static synchronized HealthSelectedProblem getInstance() {
        if (null == inst) {
            inst = new HealthSelectedProblem();
        }
        return inst;
    }

}
