package com.ibm.ddf.invokers.rest;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * The class responsible for generating REST request bodies.
 */
public class DSRESTUtils {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	
	private static final String JSON_KEY_IPADDRESS = "IPAddress"; //$NON-NLS-1$

	private static final String JSON_KEY_RESOURCETYPE = "ResourceTypes"; //$NON-NLS-1$
	
	/**
	 * generate request for Discover job.
	 *
	 * @param ipAddress addresses to discover
	 * @param resourceType resource types to discover, may be null or empty
	 * @return String JSON request body for discover job, or null if no address is given
	 * @throws InvokerException if failed to create JSON 
	 */	
	public static String generateDiscoverRequest(String [] ipAddress, String [] resourceType) 
			throws InvokerException {
		if ((ipAddress == null) || (ipAddress.length == 0)) {
			return (null);
		}
		JSONObject request = new JSONObject();
		try {
			request.put(JSON_KEY_IPADDRESS, ipAddress);
		} catch (JSONException e) {
			MYLOGGER.log(Level.SEVERE, "*** REST generateDiscoverRequest(): " + e.getMessage() + " ***"); //$NON-NLS-1$ //$NON-NLS-2$
			throw new InvokerException(e.getMessage(), e);
		}
		
		if ((resourceType != null) && (resourceType.length > 0)) {
			try {
				request.put(JSON_KEY_RESOURCETYPE, resourceType);
			} catch (JSONException e) {
				MYLOGGER.log(Level.WARNING, "*** REST generateDiscoverRequest(): " + e.getMessage() + " ***"); //$NON-NLS-1$ //$NON-NLS-2$
			}
		}
		
		try {
		    return (request.toString(3));
		} catch (JSONException e) {
			MYLOGGER.log(Level.SEVERE, "*** REST generateDiscoverRequest(): " + e.getMessage() + " ***"); //$NON-NLS-1$ //$NON-NLS-2$
			throw new InvokerException(e.getMessage(), e);
		}
	}
	
}
