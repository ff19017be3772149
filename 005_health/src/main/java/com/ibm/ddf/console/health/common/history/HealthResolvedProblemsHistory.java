package com.ibm.ddf.console.health.common.history;

import com.ibm.ddf.console.problemresolution.common.history.ResolvedProblemsHistory;
import com.ibm.ddf.console.utils.Copyright;

@Copyright( value = "\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Ltd. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Ltd.\n\n\n" )
public class HealthResolvedProblemsHistory extends ResolvedProblemsHistory {

    /** The single instance. */
    private static HealthResolvedProblemsHistory instance = null;

    /**
     * Instantiates a new health resolved problems history.
     */
    private HealthResolvedProblemsHistory() {
        super();
    }

    /**
     * Gets the single instance of HealthResolvedProblemsHistory.
     * 
     * @return single instance of HealthResolvedProblemsHistory
     */
    public static synchronized HealthResolvedProblemsHistory getInstance() {

        // Created lazily on the first call. The method lock stops two threads from each building
        // an instance.
        if (instance == null) {
            instance = new HealthResolvedProblemsHistory();
        }
        return instance;
    }

    /**
     * Returns the single instance of HealthResolvedProblemsHistory as its superclass.
     * 
     * @return single instance of HealthResolvedProblemsHistory
     */
    public static synchronized ResolvedProblemsHistory getBaseInstance() {

        // Returns the same object as getInstance, typed as the superclass for callers that only
        // need the base history. The class lock is reentrant, so the nested synchronized call does
        // not block.
        return getInstance();
    }

}
