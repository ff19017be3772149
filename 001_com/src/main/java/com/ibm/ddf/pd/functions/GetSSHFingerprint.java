/*
 * Asks the remote executor script on the Director server for the SSH fingerprint of a host. It
 * copies remoteexec.jar, ssh.jar and the remoteexec script to the server, then runs the script
 * with ipaddress=<ip> and operation=get_fingerprint arguments. Every return variable from the run
 * is added to the state. The step is marked completed with error when the remote return code is
 * not success or no result variable comes back. Only an InvokerException makes the method return
 * "1".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.IExternalInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.DDFResult_PD;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public final class GetSSHFingerprint implements IPDFunction 
{
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    private static final String MSG_FAILED = "Failed";
    private static final String MSG_FAILED_DETAIL = "Unable to retrieve SSH fingerprint";
	
	private static IPDFunction instance = null;
	
	private GetSSHFingerprint() 
	{
		
	}
	
	/**
	 * The instance is created once, under the class lock, and shared by every caller.
	 */
	public static synchronized IPDFunction getInstance() 
	{		
		if (instance == null) {
			instance = new GetSSHFingerprint();
		}
		return instance;
	}
	
	public String help() 
	{
		return "HELP: GetSSHFingerprint"; //$NON-NLS-1$
	}
	
    /**
     * Retrieves SSH fingerprint
     * Input: IP address.
     */
	public String invoke(StateRecord state, IStateProperty referenceRetriever) 
	{
		IExternalInvoker extInvoker = DDFCache.getExternalInvoker();

		DDFResult_PD res = null;
		
		String cmdDisplay = null;
		try {
			// resolve reference property
        	String ipaddress = Utils.getStateRecordProperty(state.getProperty("ipaddress"), referenceRetriever);

			// copy jars to DS
			Utils.copyJarToDS("remoteexec.jar", extInvoker);
			Utils.copyJarToDS("ssh.jar", extInvoker);
			
			// copy shell script to DS and resolve target path
			String scriptTrgtPath = Utils.copyScriptToDS("remoteexec", extInvoker);

        	List<String> copycmd = new ArrayList<String>();
        	
			// insert script target path
           	copycmd.add(scriptTrgtPath);
			
			// ip address and operation
			copycmd.add("ipaddress=" + ipaddress); //$NON-NLS-1$
            copycmd.add("operation=get_fingerprint"); //$NON-NLS-1$
            
            String[] cmdLineArray = copycmd.toArray(new String[0]);
            
        	// set command display
        	cmdDisplay = Arrays.deepToString(cmdLineArray).replace(",", ""); //$NON-NLS-1$
            
			// execute invoker
			MYLOGGER.info("invoking: " + cmdDisplay); //$NON-NLS-1$
        	
        	res = extInvoker.executeScript(cmdLineArray);
        	
        	MYLOGGER.finest("Result returned from remote executor " + res);
        			
        	// add accumulated results to state record
        	List<StateRecordProperty> retValues = res.getReturnVariables();
        	// Return variables are added before the return code is checked, so they stay on the
        	// state even when the step is marked as failed.
        	state.addProperties(retValues);

        	// get return code
        	String rc = Utils.getRemoteExecRC(res, referenceRetriever);

            //check remote execute result
	        if (rc == null || !rc.equals("success")) {
	            state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
	            state.setOutput(MSG_FAILED);
	            state.setDetails(MSG_FAILED_DETAIL);
	        }
	        else {
	            // Even after a success code, a missing result variable is treated as a failure.
	            StateRecordProperty resultValue = res.getReturnVariable("result");
		        if (resultValue == null) {
		            MYLOGGER.log(Level.SEVERE, "*** A failure occurred during remoteexec execution: could not retrieve result ***"); //$NON-NLS-1$
		            state.setStatus(StateRecord.STATUS.STEP_COMPLETE_WITH_ERROR);
		            state.setOutput(MSG_FAILED);
		            state.setDetails(MSG_FAILED_DETAIL);
		        }
	        }
        	
        } catch (InvokerException e) {
            // The status is not changed here; only the output and details are set before "1" is
            // returned.
            state.setOutput(MSG_FAILED);
            state.setDetails(MSG_FAILED_DETAIL);
			MYLOGGER.log(Level.WARNING, "*** A failure occurred during remoteexec execution ***", e); //$NON-NLS-1$
			return "1";
        }
        
        return "0";
	}

}
