/*
 * Runs shell commands on a remote host over SSH and copies single files to and from it, all
 * through one SSHProtocol object created in the constructor. The constructor reads host, port,
 * user and password from the given Properties. It then begins a session once to check that the
 * host answers and the credentials are accepted, ends it again, and keeps the settings in a second
 * Properties under the public key names. invokeCommand, putFile and getFile each begin a session
 * if none is open, do their work and end it in a finally block, so no session stays open between
 * calls. Connection and authentication failures are rethrown as InvokerException, and so are an
 * expired command timeout and a nonzero exit code.
 */
package com.ibm.ddf.invokers.sshexec;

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
import com.ibm.tivoli.remoteaccess.SSHProtocol;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.Locale;
import java.util.Properties;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * SSH command client built on SSHProtocol.
 * It has capabilities to do following things,
 * 
 * => Invoke remote command (running into remote machine)
 * => File upload from local to remote
 * => Download file from remote to local
 * 
 */
public class SshjarX_DDFSSHClient implements ICommandClient {
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    /**
     * Keys under which createSSHProps stores the settings returned by getSSHProperties; they
     * differ from the ds.hostname and ssh.* keys the constructor reads.
     */
    public static final String HOSTNAME = "host_name";
    public static final String SSH_PORT = "ssh_port";
    public static final String SSH_USERNAME = "ssh_username";
    public static final String SSH_PASSWORD = "ssh_password";
    /**
     * Created once in init and reused by every call; each call begins and ends its own session on
     * it.
     */
    private SSHProtocol sshSession;
    /**
     * Host taken from ds.hostname, used here only in log messages.
     */
    private String ipaddress;
    private final Properties sshProps;

    /**
     * Throws IllegalArgumentException (from init) when the host, user or password is null or
     * empty, and InvokerException when the test connection fails.
     */
    public SshjarX_DDFSSHClient(Properties properties) throws InvokerException, IllegalArgumentException {
        String hostname = properties.getProperty("ds.hostname");
        String port = properties.getProperty("ssh.port");
        String username = properties.getProperty("ssh.username");
        String password = properties.getProperty("ssh.password");

        // Stays null when ssh.port is absent or not a number, so init leaves the session's own
        // port in place; e.g. "22x" logs a warning and falls back.
        Integer port_int = null;
        try {
            if (port != null) {
                port_int = Integer.parseInt(port);
            }
        } catch (NumberFormatException e) {
            MYLOGGER.log(Level.WARNING, "Illegal SSH port number (" + port + "). using default SSH port number", e);
        }

        // Must run before the fallback below, because the default port is read from the session
        // that init creates.
        init(hostname, username, password, port_int);

        // if no port was provided, take the session's default port
        // so that the SSH_PORT property is not null.
        if (port_int == null) {
            port_int = this.sshSession.getPortNumber();
        }
        sshProps = createSSHProps(hostname, username, port_int, password);
    }

    /**
     * Checks the inputs, builds the session and makes one connection attempt, so an unreachable
     * host or rejected login fails at construction rather than on the first command.
     */
    private void init(String ipaddress, String username, String password, Integer port)
            throws InvokerException, IllegalArgumentException {
        // An empty string counts as missing, just like null; nothing is connected in that case.
        if (ipaddress == null || ipaddress.equals("") || username == null || username.equals("") || password == null
                || password.equals("")) {
            String msg = "*** Unable to initialize SSH client. One or more SSH related properties are missing ***";
            MYLOGGER.log(Level.SEVERE, msg);
            throw new IllegalArgumentException(msg);
        }

        this.ipaddress = ipaddress;

        // The password is passed as bytes in the platform's default charset.
        sshSession = new SSHProtocol(username, password.getBytes(), ipaddress);
        // Without a port the session keeps its own default, which the constructor reads back
        // afterwards.
        if (port != null) {
            sshSession.setPortNumber(port);
        }

        try {
            if (!sshSession.inSession()) {
                // Applies only to this check, e.g. an is-alive setting of 10 gives 10000 ms;
                // invokeCommand passes its own per-run timeout instead.
                sshSession.setTimeout(DDFCache.getSshIsAliveTimeout()*1000);// seconds to milliseconds
                sshSession.beginSession();
            }
        }
        catch (java.net.ConnectException e) {
            String msg = e.getMessage();
            // A message containing "timeout" selects the timeout text and any other connect
            // failure the generic one; both come from the message bundle in DDFCache, which main
            // installs before it builds a client.
            if (msg != null && msg.contains("timeout")) {
                DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_SSH_TIMEOUT"));
            } else {
                DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_FAILED_SSH"));
            }
            throw new InvokerException("*** Unable to initialize SSH client. Failed to connect the remote host ***", e);
        } catch (RemoteAccessAuthException e) {
            DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1036_SSH_AUTH"));
            throw new InvokerException("*** Unable to initialize SSH client. Failed to authenticate the remote host ***", e);
        } finally {
            if (sshSession != null) {
                sshSession.endSession();
            }
        }
    }

    /**
     * Joins cmd into one command line, runs it with timeout given in seconds and returns stdout,
     * stderr and exit code; only exit code 0 returns normally.
     */
    @Override
    public DDFResult invokeCommand(String[] cmd, int timeout) throws InvokerException {
        ProgramOutput programOutput = null;
	     
        String cmdLine = convertToString(cmd);

        try {
            if (!sshSession.inSession()) {
                sshSession.beginSession();
            }

            MYLOGGER.log(Level.INFO, "invokeCommand " + ipaddress + ":" + DDFUtilities.prepareCommandToLog(cmd));
            // Seconds to milliseconds, e.g. 5 becomes 5000.
            programOutput = sshSession.run(cmdLine, timeout*1000);

            // log check if timeout
            if (programOutput.isTimeoutExpired()) {
                // Checked before the exit code, so a run that timed out is reported as a timeout
                // whatever its return code, and this exception carries no DDFResult.
                throw new InvokerException("*** Timeout (" +  timeout + " seconds) reached on command \"" + DDFUtilities.prepareCommandToLog(cmd) + "\" ***");
            }

            // check for error.   
            if (programOutput.getReturnCode() != 0) {            	
                // The failing run's stdout, stderr and return code are passed along with the
                // exception so callers can still read them.
                throw new InvokerException("*** invokeCommand failed to execute: \n\t" + DDFUtilities.prepareCommandToLog(cmd) + "\n" + "Error: " + programOutput.getStderr(), new DDFResult(programOutput.getStdout(), programOutput.getStderr(), programOutput.getReturnCode()));
            }

            // success
            return new DDFResult(programOutput.getStdout(), programOutput.getStderr(), programOutput.getReturnCode());
            }
        
        catch (java.net.ConnectException e) {
            throw new InvokerException("*** Failed to connect the remote host ***", e);
        } catch (RemoteAccessAuthException e) {
            throw new InvokerException("*** Failed to authenticate the remote host ***", e);
        } finally {	
            // Runs after success and after every exception, including the InvokerExceptions thrown
            // above, so the next call starts a fresh session.
            if (sshSession != null && sshSession.inSession()) {
                sshSession.endSession();
            }
        }
    }

    // joins the command parts with single spaces
    private String convertToString(String[] cmd) {
        StringBuffer line = new StringBuffer();
        // A null or empty array yields an empty string. Parts holding whitespace are single-quoted
        // for the remote shell; e.g. {"/bin/ls", "-l"} gives "/bin/ls -l".
        if (cmd != null && cmd.length > 0) {
            line.append(DDFSSHCLient.quoteArg(cmd[0]));
            for (int i=1; i < cmd.length; i++) {
                line.append(' ');
                line.append(DDFSSHCLient.quoteArg(cmd[i]));
            }
        }
        return line.toString();
    }

    /**
     * Paths are joined by plain concatenation, so sourcePath and targetPath must end with a
     * separator; e.g. "/tmp/" and "a.txt" give "/tmp/a.txt".
     */
    @Override
    public void putFile(String fileName, String sourcePath, String targetPath) throws InvokerException {
        try {
            if (!sshSession.inSession()) {
                sshSession.beginSession();
            }

            MYLOGGER.log(Level.INFO, "transferFile - localhost:" + sourcePath + fileName + " --> " + ipaddress + ":" + targetPath + fileName);

            // Creates the remote target directory before the upload.
            sshSession.mkDirs(targetPath);

            sshSession.putFile(sourcePath + fileName, targetPath + fileName);
        }
        catch (java.net.ConnectException e) {
            throw new InvokerException("*** Failed to connect the remote host ***", e);
        } catch (java.io.FileNotFoundException  e) {
            throw new InvokerException("*** Failed to find the needed file ***", e);
        } catch (java.io.IOException e) {
            throw new InvokerException("*** I/O exception occurred ***", e);
        } catch (RemoteAccessAuthException e) {
            throw new InvokerException("*** Failed to authenticate the remote host ***", e);
        } finally {	
            if (sshSession != null && sshSession.inSession()) {
                sshSession.endSession();
            }
        }
    }

    /**
     * Downloads sourceDir + fileName into the local targetDir; sourceDir is concatenated directly
     * and needs a trailing separator.
     */
    @Override
    public void getFile(String fileName, String sourceDir, String targetDir) throws InvokerException {
        try {
            if (!sshSession.inSession()) {
                sshSession.beginSession();
            }
            // location to get the file must be a directory file
            String fullFileName = sourceDir + fileName; 
            MYLOGGER.log(Level.INFO, "transferFile - " + ipaddress + ":" + fullFileName + " --> localhost:" +  targetDir);

            // A false return, whether the directory already exists or could not be made, is
            // ignored here.
            new File(targetDir).mkdirs(); // FYI: mkdirs() doesn't throw an exception.
		
            sshSession.getFile(fullFileName, targetDir);
        }
        catch (java.net.ConnectException e) {
            throw new InvokerException("*** Failed to connect the remote host ***", e);
        } catch (java.io.FileNotFoundException  e) {
            throw new InvokerException("*** Failed to find the needed file ***", e);
        } catch (java.io.IOException e) {
            throw new InvokerException("*** I/O exception occurred ***", e);
        } catch (RemoteAccessAuthException e) {
            throw new InvokerException("*** Failed to authenticate the remote host ***", e);
        } finally {	
            if (sshSession != null && sshSession.inSession()) {
                sshSession.endSession();
            }
        }
    }

    @Override
    public void getDirectory(String sourceDir, String targetDir)
            throws InvokerException {
        MYLOGGER.log(Level.INFO, "*** NO IMPLEMENTATION ***");
    }

    /**
     * Returns the settings captured at construction, including the plain password under
     * SSH_PASSWORD; callers get the same Properties instance each time.
     */
    public Properties getSSHProperties() {
        return sshProps;
    }

    // helper function to create properties
    private static Properties createSSHProps(String hostName, String userName, Integer port, String password) {
        // setProperty rejects null values with NullPointerException, but by this point init has
        // refused a null host, user or password and the port has been resolved; String.valueOf
        // turns e.g. 22 into "22".
        Properties props = new Properties();

        props.setProperty(HOSTNAME, hostName);
        props.setProperty(SSH_USERNAME, userName);
        props.setProperty(SSH_PORT, String.valueOf(port));
        props.setProperty(SSH_PASSWORD, password);

        return props;
    }

    // user preferences file used by the test main()
	private static String userPrefFilepath = DDFConstants.DDF_CONF_FOLDER + File.separator + "CLI_userPrefs.properties";

    /**
     * Manual test: connects with the CLI preferences and, if they select SSH, runs two commands
     * through this class with a 5 second timeout.
     */
    public static void main(String[] args) throws Exception {
        SshjarX_DDFSSHClient client = null;
        IDSConfigurationRetrieve confRetrieve = null;
        DDFResult result = null;
        
        // The message bundle must be in DDFCache before any client is built, because init logs its
        // connection failures through it.
        ResourceBundle mri = ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages", Locale.getDefault());
        DDFCache.setMri(mri);
        
        DDFFactory.getInstance().getProductSolutionInstance().loadDDFSettings();

        DDFProperties userPrefs = DDFUtilities.loadProps(userPrefFilepath);
        

        // pass userPref properties.        
        DDFFactory.getInstance().getProductSolutionInstance().connect(userPrefs);

		 
        try {
            // communication=ssh connects DDF with DDFSSHCLient; this client is made from the same settings
            if (!(DDFCache.getCommandClient() instanceof DDFSSHCLient)) {
                DDFLogUtils.printConsoleMessage("DDF commandClient type is not DDFSSHClient. verify that CLI_userPrefs.properties has communication=ssh");
                return;
            	}
            // Built from the same user preference properties, so ds.hostname and the ssh.* keys
            // must be set there.
            client = new SshjarX_DDFSSHClient(DDFCache.getUserPrefsProps());
			
            confRetrieve = DDFCache.getConfigurationRetrieve();

            String[] cmd = new String[] {	"/bin/ls", "-l", "/tmp/" };
            DDFLogUtils.printConsoleMessage("invoking " + cmd[0]);

            // 5-second timeout; a listing that runs longer raises InvokerException instead of
            // printing.
            result = client.invokeCommand(cmd, 5);
            DDFLogUtils.printConsoleMessage(result.getStdout());
            cmd = new String[] {DDFCache.getUserPrefsProps().getProperty("ds.path") + "/bin/smstatus"};
            DDFLogUtils.printConsoleMessage("invoking " + cmd[0]);
            result = client.invokeCommand(cmd, 5);
            DDFLogUtils.printConsoleMessage(result.getStdout());

            // Uses the configuration retriever that connect placed in DDFCache, not this client.
            DDFLogUtils.printConsoleMessage("is valid ISD base path? " + confRetrieve.validateSystemsDirectorBasePath());
            }
        catch (Exception e) {
            throw e;
        }
    }
}
