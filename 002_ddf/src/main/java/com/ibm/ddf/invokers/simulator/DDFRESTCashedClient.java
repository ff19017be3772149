/*
 * Extends DDFRESTClient so that, while invoker caching is enabled, execute returns response
 * strings from the shared DDFInvokersCache, keyed by URL path. Discovery URLs always go to the
 * server. In saved-data mode a missing key throws. Otherwise a miss calls the server and stores
 * the response under the key.
 */
package com.ibm.ddf.invokers.simulator;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.rest.DDFRESTClient;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright(value = "\n\nLicensed Materials - Property of IBM\n\n" +
		"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"IBM Corp.\n\n\n")
 
public class DDFRESTCashedClient extends DDFRESTClient {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	public DDFRESTCashedClient(String serverName, String port, String userID, String userPassword, String contentType)
			throws InvokerException, IllegalArgumentException {
		super(serverName, port, userID, userPassword, contentType);		
	}

	@Override
	public String execute(String pURL, int timeout, String pMethod, String requestBody) throws InvokerException {
		if(DDFCache.isInvokersCachingEnabled())
			return executeThroughCache(pURL, timeout, pMethod, requestBody);
		else
			return super.execute(pURL, timeout, pMethod, requestBody);
	}
	
	private String executeThroughCache(String pURL, int timeout, String pMethod, String requestBody) throws InvokerException {
		String result = null;		
		String cmdKey =  getKey(pURL);
		// This is a plain substring match, so the asterisks match literally; such calls skip the
		// cache and are sent with a null request body.
		if(pURL.contains("/ibm/director/rest/discover/Discovery**"))
			return super.execute(pURL, timeout, pMethod, null);
		MYLOGGER.log(Level.FINEST, "Getting data from cache for key=" + cmdKey);
		result = (String)DDFInvokersCache.getInstance().get(cmdKey);
		if (result == null) {
			if(DDFInvokersCache.isUsingSavedData()){
				if(!DDFInvokersCache.getInstance().contains(cmdKey))
					throw new InvokerException("In simulator mode, and data is not in cache");
			}
			else {
				result = super.execute(pURL, timeout, pMethod, requestBody);
				MYLOGGER.log(Level.FINEST, "Putting data in cache for key=" + cmdKey);
				DDFInvokersCache.getInstance().put(cmdKey, result);
			}
		}
		return result;
	}
	
	private String getKey(String pURL){
		String result =  pURL.substring(pURL.indexOf("//")+2);
		return result.substring(result.indexOf('/') + 1);
	}
}
