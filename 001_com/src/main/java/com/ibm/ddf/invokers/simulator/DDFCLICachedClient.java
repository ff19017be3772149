package com.ibm.ddf.invokers.simulator;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.utils.DDFCache;

/**
 * This class is responsible to cache the real execution in the client.
 * If there is data in the cache the real client won't be called.
 */

public class DDFCLICachedClient implements ICommandClient {

	private ICommandClient realClient = null;

	/**
	 * Constructor initialize the object with the corresponding command client.
	 * 
	 * @param client
	 *            As input the constructor takes concrete command client, which
	 *            will be responsible for real execution.
	 */
	public DDFCLICachedClient(ICommandClient client) {
		realClient = client;
	}

	@Override
	public DDFResult invokeCommand(String[] pCmd, int timeout)
			throws InvokerException { // just a wrapper
		if (DDFCache.isInvokersCachingEnabled()) {
			return invokeCommandThroughCache(pCmd, timeout);
		} else { // no caching
			return realClient.invokeCommand(pCmd, timeout);
		}
	}

	/**
	 * Execute the command in cache.
	 * 
	 * @param pCmd
	 *            String array that should be executed.
	 * @param timeout
	 *            Particular timeout for the execution of this command.
	 * @return DDFResult will be populated accordanly.
	 * @throws InvokerException
	 *             If there is a execution error.
	 */
	private DDFResult invokeCommandThroughCache(String[] pCmd, int timeout)
			throws InvokerException {
		StringBuilder cmdKey = new StringBuilder();
		for (int i = 1; i < pCmd.length; i++) // don't save the first
		{
			cmdKey.append(pCmd[i]).append(',');
		}

		DDFResult result = null;
		result = (DDFResult) DDFInvokersCache.getInstance().get(cmdKey.toString());
		if (result == null) {
			if (DDFInvokersCache.isUsingSavedData()) {
				if (!DDFInvokersCache.getInstance().contains(cmdKey.toString())) {
					throw new InvokerException("In simulator mode, and data is not in cache");
				}
			} else {
				result = realClient.invokeCommand(pCmd, timeout);
				DDFInvokersCache.getInstance().put(cmdKey.toString(), result);
			}
		}

		return result;
	}

	@Override
	public void putFile(String filename, String sourcePath, String targetPath)
			throws InvokerException { //just forward
		realClient.putFile(filename, sourcePath, targetPath);
	}

	@Override
	public void getFile(String fileName, String sourceDir, String targetDir)
			throws InvokerException { //just forward
		realClient.getFile(fileName, sourceDir, targetDir);
	}

	@Override
	public void getDirectory(String sourceDir, String targetDir)
			throws InvokerException { //just forward
		realClient.getDirectory(sourceDir, targetDir);
	}

	
	
}
