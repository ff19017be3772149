/*
 * Answers configuration questions about a Systems Director server reached through a
 * DDFWindowsClient, with every remote step going through that client's invokeCommand or getFile.
 * The host name is read from the client's connection properties. The server version comes from a
 * copy of the remote version.srv file, parsed by LocalConfigurationRetrieve. The plug-in version
 * and the global check run dircli with its location and four credentials from DDFUtilities. The
 * constructor only stores the client, which opened its session in its own constructor.
 */
package com.ibm.ddf.invokers.dcomexec;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSConfigurationRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.localexec.LocalConfigurationRetrieve;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * Distributed topology
 * 
 * Retrieves configuration information from a remote management server
 * 
 */
public class DCOMConfigurationRetrieve implements IDSConfigurationRetrieve
{
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	/**
	 * The trailing separator lets a file name such as version.srv be appended directly to form the
	 * local copy's path.
	 */
	private final String TEMP_FOLDER_TO_PUT_FILE = DDFConstants.DDF_LOGS_FOLDER + File.separatorChar;
	private static final String CMD = "cmd.exe";
	private static final String DIR = "dir";	
	
	private DDFWindowsClient mClient;

	public DCOMConfigurationRetrieve(DDFWindowsClient client) throws InvokerException, IllegalArgumentException {
		this.mClient = client;
	}

	public String getSystemsDirectorIPAddress() throws InvokerException {
		// No IP lookup is done here; the configured host name is returned,
		// or "Unknown" when it is missing.
		Properties props = mClient.getDCOMProperties();
		String ip = props.getProperty(DDFWindowsClient.HOSTNAME);
		return (null != ip && !ip.isEmpty())?ip:"Unknown";
	}

	public String getSystemsDirectorVersion() throws InvokerException {
		File retrivedVersionFile = null;
 		try {
 			// The remote side is Windows, so its folder gets a backslash rather than the local
 			// File.separatorChar used for the target folder.
 			String verDir = DDFCache.getUserPrefsProps().get("ds.path")+"\\";
 			mClient.getFile("version.srv", verDir, TEMP_FOLDER_TO_PUT_FILE);
 			// This is assigned only after getFile returns, so a failed transfer leaves it null and
 			// the finally block has nothing to delete.
 			retrivedVersionFile = new File(TEMP_FOLDER_TO_PUT_FILE + "version.srv");
 			return LocalConfigurationRetrieve.getSystemsDirectorVersion(retrivedVersionFile);
 		} catch (Exception e) {
 			// Every failure, including parse errors, reaches the caller as one InvokerException.
 			throw new InvokerException("Could not retrive Director's version " + e.getMessage(), e);
 		} finally {
	     	// Removing the local copy is best effort: a failed delete is logged and does not hide
	     	// the returned version.
	     	if (null != retrivedVersionFile) {
	     		if (retrivedVersionFile.delete() == false) {
	     			MYLOGGER.log(Level.WARNING, "Cound not remove Version file " + retrivedVersionFile.getAbsolutePath());
	     		}
	     	}  
 		}
	}

	public String getDDFPluginVersion() {		
		// Returned unchanged when any step below throws InvokerException, so callers get "0.0"
		// rather than an exception.
		String ddfVersion="0.0";
		try{
			String dircli = DDFUtilities.getDirCliLocation();
			String[] creds = DDFUtilities.getDirCliCredentials();
			// The credential count is checked before the dircli location; both tests must pass
			// before the four values are used at fixed positions.
			if ( creds.length !=4){
				throw new InvokerException("*** Unable to determine dircli credentials ***");
			}
			
			if (dircli==null){
				throw new InvokerException("*** Unable to determine dircli location ***");				
			}
			String [] cmd = new String[]{dircli, creds[0],creds[1], creds[2], creds[3],"ddf_lsver"};
			DDFResult result = mClient.invokeCommand(cmd, DDFCache.getShortTimeout());
			// The raw stdout of ddf_lsver is returned as is.
			ddfVersion= result.getStdout();
		}catch (InvokerException e){
			MYLOGGER.log(Level.WARNING,"*** Unable to retrieve DDF plug-in version ***");

		}	
		return ddfVersion;

	}
	
	public boolean validateSystemsDirectorBasePath() throws InvokerException
	{
		return validateBasePath(DDFCache.getUserPrefsProps().getProperty("ds.path"));
	}

	/**
	 * Validity here means that a remote "dir" on the path succeeds: a nonzero return code, a
	 * timeout or a connection failure all make invokeCommand throw, and each gives false.
	 */
	public boolean validateBasePath(String dirPath) throws InvokerException
	{
		boolean isValid = true;
	
		try {
			// The client joins arguments with spaces and adds no quoting, so the path is quoted
			// here to keep a path with spaces as one argument.
			mClient.invokeCommand(new String[] {CMD, "/c",DIR,"\"" + dirPath + "\""}, DDFCache.getShortTimeout());
		}
		catch(InvokerException e) {
			isValid = false;		
		}

		return isValid;
	}

	public boolean isDSGlobal() throws InvokerException {
		String dircli = DDFUtilities.getDirCliLocation();
		String[] creds = DDFUtilities.getDirCliCredentials();
		if ( creds.length !=4){
			throw new InvokerException("*** Unable to determine dircli credentials ***");
		}
		
		if (dircli==null){
			throw new InvokerException("*** Unable to determine dircli location ***");				
		}
		// Unlike getDDFPluginVersion, failures here propagate to the caller instead of falling
		// back to a default.
		DDFResult result = mClient.invokeCommand(new String[]{dircli, creds[0],creds[1], creds[2], creds[3],"confighms","-s"}, DDFCache.getShortTimeout());
		
		return DDFUtilities.parseHMSResult( result.getStdout() );
	}
}
