/*
 * Runs commands and moves files on a remote Windows host through one WindowsProtocol session,
 * turning every library failure into an InvokerException. The constructor checks the host, user
 * and password, opens the session with a timeout taken from DDFCache, and then keeps the same
 * values in a Properties object for DCOMConfigurationRetrieve. invokeCommand, putFile and getFile
 * each reopen the session when it is no longer active before they act. getDirectory copies a
 * folder tree by listing entries with a remote "dir /b" through invokeCommand and fetching each
 * file with getFile, recursing into sub-folders.
 */
package com.ibm.ddf.invokers.dcomexec;

import com.ibm.ddf.DDFFactory;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.IDSConfigurationRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFProperties;
import com.ibm.ddf.utils.DDFUtilities;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.ibm.tivoli.remoteaccess.SMBTransportType;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/*
 * distributed topology
 * Windows DCOM API.
 */
public class DDFWindowsClient implements ICommandClient 
{
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	public static final String HOSTNAME = "host_name";
	public static final String WIN_USERNAME = "win_username";
	public static final String WIN_PASSWORD = "win_password";

	/* the session is reopened when it is no longer active
	 * keep ipaddress, username for logging command output
	 */
	private WindowsProtocol winSession = null;
	private String ipaddress;
	private String username;
	
	// connection properties exposed to the configuration retriever.
	private final Properties dcomProps;

	public Properties getDCOMProperties() {
		return dcomProps;
	}

	/**
	 * The Windows connection takes ds.hostname, dcom.username and dcom.password. All three must be
	 * non-empty, or init throws IllegalArgumentException before any connection is attempted.
	 */
	public DDFWindowsClient(Properties pProperties ) throws InvokerException, IllegalArgumentException {

		String hostname = pProperties.getProperty("ds.hostname");
		String username = pProperties.getProperty("dcom.username");
		String password = pProperties.getProperty("dcom.password");

		this.init(hostname, username, password);

		// init runs first, so when validation or connection fails it throws and the properties are
		// never built.
		this.dcomProps = createDCOMProps(hostname, username, password);
	}

	private void init(String ipaddress, String username, String password)
			throws InvokerException, IllegalArgumentException {
		// An empty value is rejected like a missing one, and no session object is created for
		// either.
		if (ipaddress == null || ipaddress.equals("") || username == null
				|| username.equals("") || password == null
				|| password.equals("")) {
			// bailing out as there is nothing we can do
			final String msg = "*** Unable to initialize Windows client (DCOM). One or more Windows related properties are missing. ***";
			MYLOGGER.log(Level.SEVERE, msg);
			throw new IllegalArgumentException(msg);
		}
		this.ipaddress = ipaddress;
		this.username = username;
		this.winSession = new WindowsProtocol(username, password.getBytes()
				, ipaddress, SMBTransportType.WINDOWS_NATIVE_SMB, SMBTransportType.WINDOWS_NETBIOS_SMB);

		try {
			if (!winSession.inSession()) {
				// The timeout setting is in seconds and is multiplied by 1000, so a setting of 10
				// gives a 10000 ms timeout. It is set only for this first connect.
				winSession.setTimeout(DDFCache.getDcomIsAliveTimeout()*1000);
				winSession.beginSession();
			}
		} catch (ConnectException e) {
			String msg = e.getMessage();
			// The exception text picks which message the user sees: a message containing "timeout"
			// gets the timeout text, and any other or null message gets the general failure text.
			if (msg != null && msg.contains("timeout")) {
				DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_DCOM_TIMEOUT"));
			}	
			else { 
				DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_FAILED_DCOM"));
			}
			throw new InvokerException("*** Unable to initialize Windows client. Failed to connect the remote host ***",
					e);
		} catch (RemoteAccessAuthException e) {
			DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_DCOM_AUTH"));
			throw new InvokerException("*** Unable to initialize Windows client. Failed to authenticate the remote host ***",
					e);
		}
	}

	public DDFResult invokeCommand(String[] cmd, int timeout) throws InvokerException {
		ProgramOutput programOutput = null;
		// Arguments are joined with single spaces and nothing is quoted, so callers must quote any
		// argument that contains spaces themselves.
		String cmdLine = convertToString(cmd);
		try {
			if (!winSession.inSession()) {
				winSession.beginSession();
			}
			MYLOGGER.log(Level.INFO, username + "@" + ipaddress + ":" + 
					DDFUtilities.prepareCommandToLog(cmd).toString().replace(",", ""));
			// The timeout is given in seconds, so 5 becomes 5000 ms.
			programOutput = this.winSession.run(cmdLine, timeout * 1000); // timeout is given in seconds, run expects milliseconds

			if (programOutput.isTimeoutExpired()) {
				throw new InvokerException(
						"*** Timeout ("+timeout+ " seconds) reached on command \"" +
							DDFUtilities.prepareCommandToLog(cmd).toString().replace(",", "") +
							"\" ***");
			}
			if (programOutput.getReturnCode() != 0) {
				// The failed output is attached to the exception as a DDFResult, and listDirectory
				// reads it back to recognise an empty folder.
				throw new InvokerException(
						"*** " + 
								"invokeCommand failed to execute: \n\t" +
								DDFUtilities.prepareCommandToLog(cmd).toString().replace(",", "") + "\n"	+ 
								"Error: " + programOutput.getStderr(),
								new DDFResult(programOutput.getStdout(),programOutput.getStderr(),programOutput.getReturnCode()));			
			}
			return new DDFResult(programOutput.getStdout(), programOutput.getStderr(), programOutput.getReturnCode());
		} catch (ConnectException e) {
			throw new InvokerException("*** Failed to connect the remote host ***", e);
		} catch (RemoteAccessAuthException e) {
			throw new InvokerException("*** Failed to authenticate the remote host ***", e);
		} catch (FileNotFoundException e) {
			throw new InvokerException("*** Failed to find the needed file ***",	e);
		} 
	}
	
	/**
	 * For example, {"cmd.exe","/c","dir"} gives "cmd.exe /c dir", and an empty array gives an
	 * empty string.
	 */
	private String convertToString(String[] cmd){
		StringBuffer  line =  new StringBuffer ();
		if ( cmd.length >0 ){
			line.append( cmd[0] );
			for ( int i =1;i<cmd.length;i++){
				line.append(' ');
				line.append( cmd[i] );
			}
		} 
		return line.toString();
	}

	/**
	 * put a file from local to remote machine
	 */
	public void putFile(String fileName, String sourceDir, String targetDir) throws InvokerException {
		try {
			if (!winSession.inSession()) {
				winSession.beginSession();
			}
			// The source and target paths are formed by plain concatenation, so both folders must
			// already end with a separator.
			MYLOGGER.log(Level.INFO, "localhost:" + sourceDir + fileName + " --> " + username + "@" + ipaddress + ":" + targetDir + fileName);

			// The remote target folder is created first so the copy does not depend on it already
			// existing.
			winSession.mkDirs(targetDir);
			winSession.putFile(sourceDir + fileName, targetDir + fileName);
		} catch (ConnectException e) {
			throw new InvokerException("*** Failed to connect the remote host ***", e);
		} catch (FileNotFoundException e) {
			throw new InvokerException("*** Failed to find the needed file ***",	e);
		} catch (IOException e) {
			throw new InvokerException("*** I/O exception occurred ***", e);
		} catch (RemoteAccessAuthException e) {
			throw new InvokerException("*** Failed to authenticate the remote host ***",e);
		}	
	}

	/**
	 * get a file from remote machine to local
	 */
	public void getFile(String fileName, String sourceDir, String targetDir)
			throws InvokerException {
		try {
			if (!winSession.inSession()) {
				winSession.beginSession();
			}

			String fullFileName = sourceDir + fileName;
			MYLOGGER.log(Level.INFO, username + "@" + ipaddress + ":" + fullFileName + " --> " + "localhost:" + targetDir);
			// The local target folder is created first, and the remote file is saved into it under
			// its own name.
			new File(targetDir).mkdirs();
			winSession.getFile(fullFileName, targetDir);
		} catch (ConnectException e) {
			throw new InvokerException("*** Failed to connect the remote host ***", e);
		} catch (FileNotFoundException e) {
			throw new InvokerException("*** Failed to find the needed file ***", e);
		} catch (IOException e) {
			throw new InvokerException("*** I/O exception occurred ***", e);
		} catch (RemoteAccessAuthException e) {
			throw new InvokerException("*** Failed to authenticate the remote host ***",e);
		}	
	}

	/**
	 * get a directory of remote machine: its files and, folder by folder, its sub-folders, listed
	 * with "dir /b" and copied with getFile.
	 */
	public void getDirectory(String sourceDir, String targetDir)
			throws InvokerException {
		// Both paths are normalised to end in their separator, for example "C:\data" becomes
		// "C:\data\", so names can be appended directly in getFile and in the recursive call.
		String source = sourceDir.endsWith("\\") ? sourceDir : sourceDir + "\\";
		String target = targetDir.endsWith(File.separator) ? targetDir : targetDir + File.separator;
		new File(target).mkdirs();
		// "/a-d" lists only entries that are not folders, so these are the plain files copied one
		// by one.
		for (String file : listDirectory(source, "/a-d")) {
			getFile(file, source, target);
		}
		// "/ad" lists only folders, and each is copied by a recursive call with both paths
		// extended by its name.
		for (String dir : listDirectory(source, "/ad")) {
			getDirectory(source + dir, target + dir);
		}
	}

	/** The names "dir /b" gives for the folder's entries of the attribute given; none when it finds none. */
	private List<String> listDirectory(String dir, String attribute) throws InvokerException {
		DDFResult result;
		try {
			result = invokeCommand(new String[] {"cmd.exe", "/c", "dir", "/b", attribute, "\"" + dir + "\""},
					DDFCache.getShortTimeout());
		} catch (InvokerException e) {
			// An empty listing ends as a failed command whose stderr says "File Not Found"; that
			// case becomes an empty list and any other failure is rethrown.
			if (e.getFailedFRestult() != null && e.getFailedFRestult().getStderr().contains("File Not Found")) {
				return new ArrayList<String>();
			}
			throw e;
		}
		List<String> names = new ArrayList<String>();
		// Output lines may end in CRLF or LF; each name is trimmed and blank lines are skipped.
		for (String name : result.getStdout().split("\r?\n")) {
			if (!name.trim().isEmpty()) {
				names.add(name.trim());
			}
		}
		return names;
	}


	/**
	 * Stores the connection values under this class's key constants, which
	 * DCOMConfigurationRetrieve reads back, for example HOSTNAME for the host name.
	 */
	private static Properties createDCOMProps(String hostName, String userName,
			String password) {
		Properties props = new Properties();

		props.setProperty(HOSTNAME, hostName);
		props.setProperty(WIN_USERNAME, userName);
		props.setProperty(WIN_PASSWORD, password);

		return props;
	}

	// for standalone test.

	private static String userPrefFilepath = DDFConstants.DDF_CONF_FOLDER + File.separator + "CLI_userPrefs.properties";

	/**
	 * Standalone check: it loads the message bundle, the DDF settings and
	 * CLI_userPrefs.properties, connects, and stops with a console message unless the configured
	 * command client is a DDFWindowsClient.
	 */
	public static void main(String[] args) throws Exception
    {
        DDFWindowsClient client = null;
        IDSConfigurationRetrieve confRetrieve=null;
        DDFResult result=null;

        ResourceBundle mri = ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages", Locale.getDefault());
        DDFCache.setMri(mri);

		
        // load DDF settings
        DDFFactory.getInstance().getProductSolutionInstance().loadDDFSettings();


		// load user_preferences
		DDFProperties userPrefs = DDFUtilities.loadProps(userPrefFilepath);
		DDFFactory.getInstance().getProductSolutionInstance().connect(userPrefs);

        try
        {

			if (!(DDFCache.getCommandClient() instanceof DDFWindowsClient)){
				DDFLogUtils.printConsoleMessage("DDF commandClient type is not DDFWindowsClient. verify that CLI_userPrefs.properties has communication=dcom");
				return;
			}
			client = (DDFWindowsClient) DDFCache.getCommandClient();
			confRetrieve = DDFCache.getConfigurationRetrieve();		

			// The quotes keep "Program Files" as one argument once invokeCommand joins the array
			// into a single line.
			String[] cmd = new String[] {"cmd.exe","/c","dir","\"C:\\Program Files\""};
			DDFLogUtils.printConsoleMessage("invoking " + cmd[0]);
			// Each test command gets a 5-second timeout.
			result = client.invokeCommand(cmd, 5);
			DDFLogUtils.printConsoleMessage(result.getStdout());
		
		
			cmd = new String[] {"\"C:\\Program Files\\IBM\\Director\\bin\\smstatus.bat\""};
			DDFLogUtils.printConsoleMessage("invoking "+ cmd[0]);
			result = client.invokeCommand(cmd,5);
			DDFLogUtils.printConsoleMessage(result.getStdout());

			
			DDFLogUtils.printConsoleMessage("is valid ISD base path? " + confRetrieve.validateSystemsDirectorBasePath());
        
        } catch(Exception  e){
    		// Any failure is rethrown unchanged, so the standalone run ends with that exception.
    		throw (e);
        }

    }
}
