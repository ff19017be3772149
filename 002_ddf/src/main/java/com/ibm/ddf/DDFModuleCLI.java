package com.ibm.ddf;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Abstract class common for all CLI modules
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public abstract class DDFModuleCLI {

    /**
     * This is captured once at construction, so DDFCache.setMri must be called before any module
     * instance is created, or mri stays whatever DDFCache held then.
     */
    protected ResourceBundle mri = DDFCache.getMri();
    // CLI environment
    protected IEnvironment cliEnv = new CLIEnvironment();

    /**
     * Method to print module specific usage statement, based on module name (given)
     * 
     * @param messageKey - the key name of the tag within mri file
     */
    public final void printUsage(String messageKey) {
        IDDF ddf = null;
        try {
            // If no product instance is available, nothing is printed and the failure is only
            // logged.
            ddf = DDFFactory.getInstance().getProductSolutionInstance();
        } catch (InvokerException e) {
            Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
            MYLOGGER.severe("*** " + e.getMessage() + " ***");
            DDFLogUtils.printAndLog(Level.SEVERE, "Missing product instance");
            return;
        }

        if (null != ddf) {
            String message = "";
            // The usage text comes from the product instance, so the same key can print different
            // text for each product type.
            if ("USAGE_MODULE".equals(messageKey)) {
                message = ddf.usageCLIGeneral();
            } else if ("USAGE_CONSISTENCY".equals(messageKey)) {
                message = ddf.usageCLIConsistency();
            } else if ("USAGE_PD".equals(messageKey)) {
                message = ddf.usageCLIPD();
            } else {
                // Wrong key to print usage
                DDFLogUtils.printAndLog(Level.SEVERE, "Wrong message key. Unable to generate usage. Key:" + messageKey);
            }
            DDFLogUtils.printAndLog(Level.INFO, message);
        }
    }

    /**
     * Abstract method to process user arguments
     * 
     * @param args
     * @return true if arguments are valid, false otherwise
     */
    public abstract boolean processArguments(String args[]);

    /**
     * Abstract method to print usage of ddf components by inheriting
     */

    public abstract void printUsage();

    /**
     * Abstract method to call the initial invoker of the specific component. (taking place after arguments validation)
     * 
     * @param args
     * @return the return code of the component
     */

    public abstract int invoke(String args[]);

}// DDFModule
