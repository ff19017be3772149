/*
 * Runs commands, copies files and reads registry values on a Windows host through a remote-access
 * WindowsProtocol session. The constructor checks the host and credentials by opening and closing
 * one session. After that, each operation begins its own session and ends it in finally, so no
 * session stays open between calls. invokeCommand and getRegistry share run; invokeCommand throws
 * on a non-zero return code, while getRegistry turns that into null.
 */
package com.ibm.ddf.exec.windows;

import com.ibm.ddf.exec.ExecConstants;
import com.ibm.ddf.exec.ExecException;
import com.ibm.ddf.exec.ExecResult;
import com.ibm.ddf.exec.IExecClient;
import com.ibm.tivoli.remoteaccess.ProgramOutput;
import com.ibm.tivoli.remoteaccess.RemoteAccessAuthException;
import com.ibm.tivoli.remoteaccess.SMBTransportType;
import com.ibm.tivoli.remoteaccess.WindowsProtocol;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Windows client of the remote executor, on the remote-access Windows session, the way the core's
 * DCOM client works. The port is not used by Windows sessions. Commands have no time limit, as
 * with the ssh client.
 */
public class DDFWindowsClient implements IExecClient {

	/**
	 * Passed to run as the per-command limit, which is separate from the session timeout set in
	 * the constructor.
	 */
	private static final int NO_TIMEOUT = 0;

	/** A value line of reg query: name, REG_ type, data. */
	private static final Pattern REG_VALUE = Pattern.compile("^\\s+(\\S+)\\s+(REG_\\w+)\\s+(\\S*)\\s*$", Pattern.MULTILINE);

	private final WindowsProtocol winSession;
	private final String ipaddress;

	/**
	 * A null or empty ip, user name or password fails with IllegalArgumentException before any
	 * connection is tried; port is ignored.
	 */
	public DDFWindowsClient(String ip, String username, String password, int port) throws ExecException {
		if (ip == null || ip.equals("") || username == null || username.equals("") || password == null
				|| password.equals("")) {
			String msg = "*** Unable to initialize Windows client. One or more Windows related properties are missing. ***";
			System.err.println(msg);
			throw new IllegalArgumentException(msg);
		}
		this.ipaddress = ip;
		winSession = new WindowsProtocol(username, password.getBytes(), ip,
				SMBTransportType.WINDOWS_NATIVE_SMB, SMBTransportType.WINDOWS_NETBIOS_SMB);
		try {
			winSession.setTimeout(ExecConstants.SESSION_TIMEOUT);
			winSession.beginSession();
		} catch (ConnectException e) {
			throw new ExecException("*** Unable to initialize Windows client. Failed to connect the remote host ***", e);
		} catch (RemoteAccessAuthException e) {
			throw new ExecException("*** Unable to initialize Windows client. Failed to authenticate the remote host ***", e);
		} finally {
			// Ending the session here means construction only proves the host can be reached and
			// logged in to; connect and authentication failures become ExecException.
			winSession.endSession();
		}
	}

	@Override
	public ExecResult invokeCommand(String cmd) throws ExecException {
		ProgramOutput out = run(cmd);
		ExecResult result = new ExecResult(out.getStdout(), out.getStderr(), out.getReturnCode());
		// The ExecResult travels inside the exception, so callers can still read stdout and stderr
		// of the failed command.
		if (out.getReturnCode() != 0) {
			throw new ExecException("*** invokeCommand failed to execute: \n\t" + cmd + "\n" + "Error: "
					+ out.getStderr(), result);
		}
		return result;
	}

	private ProgramOutput run(String cmd) throws ExecException {
		try {
			winSession.beginSession();
			System.err.println("invokeCommand " + ipaddress + ":" + cmd);
			return winSession.run(cmd, NO_TIMEOUT);
		} catch (ConnectException e) {
			throw new ExecException("*** Failed to connect the remote host ***", e);
		} catch (RemoteAccessAuthException e) {
			throw new ExecException("*** Failed to authenticate the remote host ***", e);
		} catch (FileNotFoundException e) {
			throw new ExecException("*** Failed to find the needed file ***", e);
		} finally {
			winSession.endSession();
		}
	}

	@Override
	public void copyScript(String script, String sourcePath, String targetPath) throws ExecException {
		try {
			winSession.beginSession();
			System.err.println("transferFile: localhost:" + sourcePath + script + " --> " + ipaddress + ":" + targetPath + script);
			// The folder is created before the copy. The paths are joined to script by plain
			// concatenation, so both must end with a separator.
			winSession.mkDirs(targetPath);
			winSession.putFile(sourcePath + script, targetPath + script);
		} catch (ConnectException e) {
			throw new ExecException("*** Failed to connect the remote host ***", e);
		} catch (IOException e) {
			throw new ExecException("*** Failed to copy " + sourcePath + script + " ***", e);
		} catch (RemoteAccessAuthException e) {
			throw new ExecException("*** Failed to authenticate the remote host ***", e);
		} finally {
			winSession.endSession();
		}
	}

	/**
	 * Reads a REG_BINARY value under HKEY_LOCAL_MACHINE with reg query; path is the key path
	 * followed by the value name. Returns the value's bytes, or null when the key or value is
	 * missing or is no binary value.
	 */
	@Override
	public byte[] getRegistry(String path) throws ExecException {
		// Splits at the last backslash: SOFTWARE\App\Key\Val queries key SOFTWARE\App\Key under
		// HKLM for value Val. A path with no backslash returns null without running anything.
		int cut = path.lastIndexOf('\\');
		if (cut < 0) {
			return null;
		}
		String name = path.substring(cut + 1);
		ProgramOutput out = run("reg query \"HKLM\\" + path.substring(0, cut) + "\" /v \"" + name + "\"");
		// Unlike invokeCommand, a non-zero exit is only printed and becomes null.
		if (out.getReturnCode() != 0) {
			System.err.println(out.getStderr());
			return null;
		}
		Matcher m = REG_VALUE.matcher(out.getStdout());
		while (m.find()) {
			// The name matches ignoring case. A value of any other REG_ type is skipped, which
			// leaves null as the result.
			if (m.group(1).equalsIgnoreCase(name) && m.group(2).equals("REG_BINARY")) {
				String hex = m.group(3);
				// Two hex digits make one byte: data 0A1BFF gives 0x0A, 0x1B, 0xFF. An odd last
				// digit is dropped by the integer division, and empty data gives an empty array.
				byte[] bytes = new byte[hex.length() / 2];
				for (int i = 0; i < bytes.length; i++) {
					bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
				}
				return bytes;
			}
		}
		return null;
	}
}
