package com.ibm.ddf.invokers;

import com.ibm.ddf.console.utils.Copyright;

@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public interface IDSConfigurationRetrieve {

	/**
	 * This overload takes the base path and the version sub-path separately. The single-argument
	 * form takes one combined path.
	 */
	public boolean validateBasePath(String basePath, String versionSubPath)throws InvokerException;
	
	public boolean validateBasePath(String path) throws InvokerException;
	
	/** This method retrieves the version of Systems Director
	 * 
	 * @throws InvokerException
	 */
	public String getSystemsDirectorVersion()throws InvokerException;
	
	/**
	 * @return String represents the version of the plugin
	 */
	public String getDDFPluginVersion();
	
	/**
	 * This method returns the IP address of Systems Director
	 * @throws InvokerException
	 */
	public String getSystemsDirectorIPAddress()throws InvokerException;

	
	/**
	 * Like the other lookups, this can fail with InvokerException.
	 */
	public boolean isDSGlobal()throws InvokerException;

}
