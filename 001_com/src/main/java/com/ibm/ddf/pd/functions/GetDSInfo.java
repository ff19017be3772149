/*
 * Gathers what later steps need to reach the Director server. It collects the OS type from the
 * external invoker's command client, the ds.username and ds.password user preferences, and the
 * cached Director IP address. The checks run in a fixed order: OS type, user name, password, then
 * IP. The first value that is missing or empty sets error status, output and details. Only when
 * all four are present are they added as the os, password, username and ipaddress properties. A
 * result property holding success or fail is written on every path, and the method always returns
 * "0".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.external.OsTypeResolver;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Logger;

/******************************************************
 * Collect the Director server connectivity and collect OS type
 ******************************************************/

public final class GetDSInfo  implements IPDFunction 
{
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    private static final String MSG_ERROR = "Error";
    private static final String MSG_CANT_GET_IP = "Can't retrieve IP address of Director server";
    private static final String MSG_CANT_GET_PASWD = "Can't retrieve Director credentials (password)";
    private static final String MSG_CANT_GET_USER = "Can't retrieve Director credentials (username)";
    private static final String MSG_CANT_GET_OSTYPE = "Can't retrieve OS type";
    private static final String MSG_COMPLETED = "Retrieved Director info";

    private static IPDFunction instance = null;

    private GetDSInfo() {

    }
    
    /**
     * The instance is created once, under the class lock, and shared by every caller.
     */
    public static synchronized IPDFunction getInstance() {      
        if (instance == null) {
            instance = new GetDSInfo();
        }
        return instance;
    }
    
    public String help() 
    {
    	return "HELP: GetDSInfo";
    }
    
    public String invoke(StateRecord state, IStateProperty referenceRetriever) 
    {
    	// prepare stepSet_pd result.  consider execution successful unless detected otherwise.
    	StateRecordProperty success = new StateRecordProperty("result"); //$NON-NLS-1$
    	success.setType(StateRecordProperty.TYPE.string);
    	success.setSimpleValue("success");
        
        //determine OS type
        DDFConstants.OS_TYPES osType = OsTypeResolver.getOS(DDFCache.getExternalInvoker().getCommandClient());
        // gather data from properties
        String dsPassword = DDFCache.getUserPrefsProps().getProperty("ds.password");
        String dsUser = DDFCache.getUserPrefsProps().getProperty("ds.username");
        String ipaddress = DDFCache.getDirectorIPAddress();
         // validate and add to results
        if (osType == null) {
            MYLOGGER.severe("*** " + MSG_CANT_GET_OSTYPE + "***"); //$NON-NLS-1$ //$NON-NLS-2$
            state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
            state.setOutput(MSG_ERROR );
            state.setDetails(MSG_CANT_GET_OSTYPE);
            success.setSimpleValue("fail");
	    }
	    else {
    		// An empty string counts as missing, just like null. For example, a username
    		// preference set to an empty value gives fail with the username message.
    		if (dsUser== null || dsUser.isEmpty()) {
                MYLOGGER.severe("*** " + MSG_CANT_GET_USER + "***"); //$NON-NLS-1$ //$NON-NLS-2$
                state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
                state.setOutput(MSG_ERROR);
                state.setDetails(MSG_CANT_GET_USER);
                success.setSimpleValue("fail");
    		}
    			
    		else {
    			// Reached only when the OS type and user name are both present, so at most one
    			// error message is ever set.
    			if (dsPassword == null || dsPassword.isEmpty()) {
                	MYLOGGER.severe("*** " + MSG_CANT_GET_PASWD + "***"); //$NON-NLS-1$ //$NON-NLS-2$
                	state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
                	state.setOutput(MSG_ERROR);
                	state.setDetails(MSG_CANT_GET_PASWD);
                	success.setSimpleValue("fail");
    			}
            	else {
            		if (ipaddress == null || ipaddress.isEmpty()) {
                    	MYLOGGER.severe("*** " + MSG_CANT_GET_IP + "***"); //$NON-NLS-1$ //$NON-NLS-2$
                    	state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
                    	state.setOutput(MSG_ERROR);
                    	state.setDetails(MSG_CANT_GET_IP);
                    	success.setSimpleValue("fail");
                	}
            		else {
	                    // These property names are the keys the values are stored under, and the
	                    // OS type is stored in its toString form. On this path only the output is
	                    // set, not the details.
	                    StateRecordProperty record = new StateRecordProperty("os"); 
	                    record.setSimpleValue(osType.toString());
	                    state.addProperty(record);
	
	                    record = new StateRecordProperty("password"); 
	                    record.setSimpleValue(dsPassword);
	                    state.addProperty(record);
	        
	                    record = new StateRecordProperty("username"); 
	                    record.setSimpleValue(dsUser);
	                    state.addProperty(record);

                        record = new StateRecordProperty("ipaddress"); 
                        record.setSimpleValue(ipaddress);
                        state.addProperty(record);
        
	                    state.setOutput(MSG_COMPLETED);
            		}
            	}
    		}
	    }
	    	
    	// write result
       	state.addProperty(success);
    	
    	// Failure shows in the step status and the result property, never in this return code.
    	return "0"; //$NON-NLS-1$
    }
}
