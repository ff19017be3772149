/*
 * Wraps another ICommandClient and, while invoker caching is enabled, answers invokeCommand from
 * the shared DDFInvokersCache singleton. In saved-data mode a command missing from the cache
 * throws instead of running. Otherwise each miss runs the wrapped client and stores its DDFResult.
 * File transfers always go straight to the wrapped client.
 */
package com.ibm.ddf.invokers.simulator;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright(value = "\n\nLicensed Materials - Property of IBM\n\n" +
		"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"IBM Corp.\n\n\n")
public class DDFCLICachedClient implements ICommandClient {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	private ICommandClient realClient = null;

	public DDFCLICachedClient(ICommandClient client) {
		this.realClient = client;
	}

	@Override
	public DDFResult invokeCommand(String[] pCmd, int timeout) throws InvokerException {
		if(DDFCache.isInvokersCachingEnabled())
			return invokeCommandThroughCache(pCmd, timeout);
		else
			return realClient.invokeCommand(pCmd, timeout);
	}

	private DDFResult invokeCommandThroughCache(String[] pCmd, int timeout) throws InvokerException {
		StringBuilder cmdKey = new StringBuilder();
		// The key joins every argument after pCmd[0], each followed by a comma, so
		// {"dscli","lsuser","-l"} gives "lsuser,-l,". Commands that differ only in their first
		// element share one entry.
		for (int i = 1; i < pCmd.length; i++) {
			cmdKey.append(pCmd[i]).append(',');
		}
		List<String> cmd4Log = DDFUtilities.prepareCommandToLog(pCmd);
		MYLOGGER.log(Level.FINEST, "Getting data from cache for key=" + cmd4Log.toString().replace(",", ""));
		// get creates the cache map on first use, and the contains call below relies on that.
		DDFResult result = (DDFResult)DDFInvokersCache.getInstance().get(cmdKey.toString());
		if (result == null) {
			if(DDFInvokersCache.isUsingSavedData()){
				// In saved-data mode nothing is run: an absent key throws, while a key stored with
				// a null value returns null.
				if(!DDFInvokersCache.getInstance().contains(cmdKey.toString()))
					throw new InvokerException("In simulator mode, and data is not in cache");
			}
			else {
				// If the wrapped client throws, the exception propagates before put, so nothing is
				// cached.
				result = realClient.invokeCommand(pCmd, timeout);
				MYLOGGER.log(Level.FINEST, "Putting data in cache for key=" + cmd4Log.toString().replace(",", ""));
				DDFInvokersCache.getInstance().put(cmdKey.toString(), result);
			}
		}
		return result;
	}

	@Override
	public void putFile(final String filename, final String sourcePath, final String targetPath)
			throws InvokerException {
		realClient.putFile(filename, sourcePath, targetPath);
	}

	@Override
	public void getFile(final String fileName, final String sourceDir, final String targetDir)
			throws InvokerException {
		realClient.getFile(fileName, sourceDir, targetDir);
	}

	@Override
	public void getDirectory(String sourceDir, String targetDir) throws InvokerException {
		realClient.getDirectory(sourceDir, targetDir);
	}
}
