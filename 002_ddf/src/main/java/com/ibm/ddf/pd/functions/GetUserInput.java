/*
 * Acts as a no-op step: invoke leaves the state record untouched and always returns the success
 * code "0". The class is handed out as a lazily created singleton.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.console.utils.Copyright;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public final class GetUserInput implements IPDFunction
{

    private final static String RET_VAL_SUCCESS = "0";
    private static IPDFunction instance = null;
    private GetUserInput(){}
    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    synchronized public static IPDFunction getInstance()
    {
        if(instance == null)
        {
            instance = new GetUserInput();
        }
        
        return instance;
    }
    
    @Override
    public String invoke(StateRecord state, IStateProperty referenceRetriever)
    {
        // Neither argument is read.
        return RET_VAL_SUCCESS;
    }

    @Override
    public String help()
    {
        return "HELP: getUserInput";
    }

}
