/*
 * Resolves the operating system type through the command client of the cached external invoker. It
 * stores that type in the state record under OS_TYPE_KEY, with a success message and the type in
 * the details. The class is a lazily created singleton handed out by getInstance.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.external.OsTypeResolver;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public final class GetOSType implements IPDFunction {
	
    private static final String MSG_COMPLETED = "Retrieved successfully";
    private static final String MSG_DETAIL = "Operating system type: ";
    /**
     * Public key for the stored OS type property, so later steps can look it up by this name.
     */
    static final public String OS_TYPE_KEY = "ds_os_type";
    private static IPDFunction instance = null;
    
    private GetOSType() {
    }

    /**
     * Synchronized so that concurrent first calls create only one instance.
     */
    synchronized public static IPDFunction getInstance() {
	if (null == instance) {
	    instance = new GetOSType();
	}

	return instance;
    }
    
    @Override
    public String help() {
	return "HELP: GetOs";
    }

    @Override
    public String invoke(StateRecord state, IStateProperty referenceRetriever) {
        String os = OsTypeResolver.getOS(DDFCache.getExternalInvoker().getCommandClient()).toString();
	if (null != os) {
	    StateRecordProperty record = new StateRecordProperty(GetOSType.OS_TYPE_KEY);
	    record.setSimpleValue(os);
	    state.addProperty(record);
	    state.setOutput(MSG_COMPLETED);
	    state.setDetails(MSG_DETAIL + os);
	    // "0" tells the caller the step succeeded, and the "1" below is the failure code.
	    return "0";
	}

	return "1";	
    }
}
