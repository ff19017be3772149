/*
 * Builds the product instance lazily and caches it, choosing its class from the "SMDF" system
 * property, then returns that same instance on later calls. The factory itself is a lazily created
 * singleton, so all callers share one cached product.
 */
package com.ibm.ddf;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.ngp.NGP;
import com.ibm.ddf.console.utils.Copyright;

/**
 * DDF Factory that deal with instantiation of the right solution type according to the 'SMDF' system property. </p>
 * The DDF consumer need to get a proper interface according to the desired product type</p>
 * 
 */

@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class DDFFactory implements IDDFFactory {
    private IDDF solutionInstance;
    private static IDDFFactory instance = null;

    /**
     * Synchronized so that two threads calling this for the first time cannot each create a
     * factory.
     */
    public synchronized static IDDFFactory getInstance() {
        if (instance == null) {
            instance = new DDFFactory();
        }
        return instance;
    }

    private DDFFactory() {
        super();
    }

    @Override
    public IDDF getProductSolutionInstance() throws InvokerException {
        // Only the first successful call reads SMDF; later changes to the property have no effect.
        if (solutionInstance == null)
            if (System.getProperty("SMDF") != null)// Supporting NGP
            {
                String strType = System.getProperty("SMDF");
                SolutionType ddfSolution = SolutionType.getType(strType);

                // A value that SolutionType.getType cannot resolve falls back to DDFISD instead of
                // failing.
                if (ddfSolution == null) {
                    solutionInstance = new DDFISD();
                } else {
                    switch (ddfSolution) {
                        case DDF_ISD:
                            solutionInstance = new DDFISD();
                            break;
                        case NGP:
                            solutionInstance = new NGP();
                            break;
                        // Here solutionInstance stays null, so the next call tries again.
                        default:
                            throw new InvokerException("Missing solution type (ddf or ngp validator) in ini file");
                    }
                }
            } else {
                solutionInstance = new DDFISD();
            }
        return solutionInstance;
    }
}
