package com.ibm.ddf.invokers.simulator;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.rest.DDFRESTClient;
import com.ibm.ddf.utils.DDFCache;

/**
 * This class is responsible to use cashed data if needed.
 */

public class DDFRESTCashedClient extends DDFRESTClient { 
	
	public DDFRESTCashedClient(String serverName, String port,
			String userID, String userPassword, String contentType) throws InvokerException, IllegalArgumentException {
		super(serverName, port, userID, userPassword, contentType);		
	}

	/**
	 * this method executes REST API call
	 * 
	 * @param pURL
	 *            a REST command
	 * @param timeout
	 *            timeout for the call
	 * @param pMethod
	 *            HTTP method: GET/PUT/POST/DELETE
	 * @param requestBody
	 *            JSON (if needed) or null
	 * 
	 * @return REST call results: JSON, HTML or null
	 */
	@Override
	public String execute(String pURL, int timeout, String pMethod, String requestBody)
			throws InvokerException { // just a wrapper		
		
		if (DDFCache.isInvokersCachingEnabled()) {
			return executeThroughCache(pURL, timeout, pMethod, requestBody);
		} else { // no caching
				return super.execute(pURL, timeout, pMethod, requestBody);
		}
	}	
	
	/**
	 * Execute the REST call through the cache.
	 * 
	 * @param pURL
	 *            a REST command
	 * @param timeout
	 *            Particular timeout for the execution of this call.
	 * @param pMethod
	 *            HTTP method
	 * @param requestBody
	 *            JSON (if needed) or null
	 * @return REST call results, from the cache if present.
	 * @throws InvokerException
	 *             If there is a execution error.
	 */
	private String executeThroughCache(String pURL, int timeout, String pMethod, String requestBody)
			throws InvokerException {
		
		String result = null;
		String cmdKey;

		cmdKey = getKey(pURL);

		if (pURL.contains("/ibm/director/rest/discover/Discovery**"))
			return super.execute(pURL, timeout, pMethod, null);

		result = (String) DDFInvokersCache.getInstance().get(cmdKey);
		if (result == null) {
			if (DDFInvokersCache.isUsingSavedData()) {
				if (!DDFInvokersCache.getInstance().contains(cmdKey)) {
					throw new InvokerException("In simulator mode, and data is not in cache");
				}
			} else {
				result = super.execute(pURL, timeout, pMethod, requestBody);
				DDFInvokersCache.getInstance().put(cmdKey, result);
			}
		}

		return result;
	}
	
	private String getKey(String pURL) { // strips the scheme and host:port, keeping the path
		
		String result = pURL.substring(pURL.indexOf("//")+2); // host:port/path
		return result.substring(result.indexOf('/')+1);		
	
	}
		
}
