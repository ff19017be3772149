/*
 * Finds the Director server's operating-system type through the external invoker's command client.
 * When the type is found, it is stored under ds_os_type, with a completed output and details that
 * name the type. When it is not found, the method returns "1" and leaves the state unchanged.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.external.OsTypeResolver;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;

/**
 * This class will be used to get the OS type
 */
public final class GetOSType implements IPDFunction {

    private static final String RET_VAL_FAIL = "1";
    private static final String RET_VAL_SUCCESS = "0";
    
    private static final String MSG_COMPLETED = "Retrieved successfully";
    
    private static final String MSG_DETAIL = "Operating system type: ";          
    
    /**
     * The OS type key
     */          
    public static final String OS_TYPE_KEY = "ds_os_type";

    private static IPDFunction instance = null;

    private GetOSType() {

    }
    
    /**
     * Get the singleton instance of this class.
     * @return the singleton instance of this class.
     */   
    public static synchronized IPDFunction getInstance() {      
        // The instance is created once, under the class lock, and shared by every caller.
        if (instance == null) {
            instance = new GetOSType();
        }
        return instance;
    }
    
    public String help() {
        return "HELP: GetOs";
    }

    public String invoke(StateRecord state, IStateProperty referenceRetriever) {            
        DDFConstants.OS_TYPES osType = OsTypeResolver.getOS(DDFCache.getExternalInvoker().getCommandClient());
        // Folding the null check into this conversion lets the single test below cover the
        // unresolved case.
        String os = osType == null ? null : osType.toString();
        if (null != os) {
            StateRecordProperty record = new StateRecordProperty(OS_TYPE_KEY); // $NON-NLS-1$ 
            record.setSimpleValue(os);
            state.addProperty(record);
            state.setOutput(MSG_COMPLETED);
            state.setDetails(MSG_DETAIL + os);
            return RET_VAL_SUCCESS;
        }
        // No output, details or status are set on this path.
        return RET_VAL_FAIL;
    }
}
