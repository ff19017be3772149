package com.ibm.tivoli.remoteaccess;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in (outside remote-access package, not served) for a session with a Windows host;
 * there is no Windows host here. The host is a local folder, set by the system property
 * ddf.windows.root (default stubs/windows-host): its drives are its one-letter sub-folders
 * (C:\ddf\x is C/ddf/x), its registry the folder registry/ (one file per value holding
 * "TYPE data", under HKEY_LOCAL_MACHINE/...); the environment variable DDF_WINDOWS_ROOT sets the
 * folder when the property is not set. run answers "reg query <key> /v <value>" from that
 * registry the way reg.exe prints it, and "cmd.exe /c ver" and "cmd.exe /c dir <path>" the way
 * cmd.exe does. A .bat or .cmd file of the host given first by its Windows path is read the way
 * cmd.exe runs the few commands the endpoint scripts use (see batch). Any other command line whose
 * program is a file on a drive (quoted, or unquoted with spaces as Windows reads it: the shortest
 * run of words naming a file) runs that file with /bin/sh; a
 * name ending in .bat, .cmd or .exe that is not there runs the file without that ending. Any other
 * command line runs with /bin/sh in the C drive.
 * Any user and password are taken. Timeouts are in milliseconds; 0 means none.
 */
public class WindowsProtocol {

	private static final Pattern CMD = Pattern.compile("(?i)cmd(?:\\.exe)?\\s+/c\\s+(?:ver|dir\\s+(.+?))\\s*");
	private static final Pattern REG_QUERY = Pattern.compile("(?i)reg(?:\\.exe)?\\s+query\\s+\"?([^\"]+?)\"?\\s+/v\\s+\"?([^\"]+?)\"?\\s*");

	private final String user;
	private final String host;
	private final File root = new File(System.getProperty("ddf.windows.root",
			System.getenv().getOrDefault("DDF_WINDOWS_ROOT", "stubs/windows-host")));
	private boolean inSession;

	public WindowsProtocol(String user, byte[] password, String host, SMBTransportType transport,
			SMBTransportType fallback) {
		this.user = user;
		this.host = host;
	}

	public void setTimeout(int timeout) {
		// the stand-in's folder answers at once
	}

	public boolean inSession() {
		return inSession;
	}

	public void beginSession() throws ConnectException, RemoteAccessAuthException {
		try {
			InetAddress.getByName(host);
		} catch (IOException e) {
			throw new ConnectException(host + ": " + e.getMessage());
		}
		if (!root.isDirectory()) {
			throw new ConnectException("no Windows host " + host + " (stand-in folder " + root + " is missing)");
		}
		inSession = true;
	}

	public void endSession() {
		inSession = false;
	}

	public ProgramOutput run(String command, int timeout)
			throws ConnectException, RemoteAccessAuthException, FileNotFoundException {
		if (!inSession) {
			throw new ConnectException("no session with " + host);
		}
		Matcher m = REG_QUERY.matcher(command);
		if (m.matches()) {
			return regQuery(m.group(1), m.group(2));
		}
		m = CMD.matcher(command);
		if (m.matches()) {
			return m.group(1) == null ? new ProgramOutput(0, "\r\nMicrosoft Windows [Version 10.0.17763]\r\n", "", false)
					: dir(m.group(1).replace("\"", ""));
		}
		String[] words = command.trim().split("\\s+", 2);
		if (words[0].toLowerCase().matches(".*\\.(bat|cmd)") && drive(words[0]).isFile()) {
			return batch(drive(words[0]), words.length > 1 ? words[1] : "");
		}
		File drive = drive("C:\\");
		List<String> program = program(command);
		drive.mkdirs();
		File out = null;
		File err = null;
		try {
			out = File.createTempFile("winout", ".txt");
			err = File.createTempFile("winerr", ".txt");
			Process p = new ProcessBuilder(program != null ? program : List.of("/bin/sh", "-c", command)).directory(drive)
					.redirectOutput(out).redirectError(err).start();
			p.getOutputStream().close();
			boolean done = true;
			if (timeout > 0) {
				done = p.waitFor(timeout, TimeUnit.MILLISECONDS);
			} else {
				p.waitFor();
			}
			if (!done) {
				p.destroyForcibly().waitFor();
			}
			return new ProgramOutput(done ? p.exitValue() : -1, read(out), read(err), !done);
		} catch (IOException e) {
			throw new ConnectException(user + "@" + host + ": " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ConnectException("interrupted: " + command);
		} finally {
			if (out != null) {
				out.delete();
			}
			if (err != null) {
				err.delete();
			}
		}
	}

	/** "/bin/sh file args" for a command line whose program is a file of the stand-in, else null. */
	private List<String> program(String command) {
		List<String> words = new ArrayList<>();
		Matcher w = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(command);
		while (w.find()) {
			words.add(w.group(1) != null ? w.group(1) : w.group(2));
		}
		String name = "";
		for (int i = 0; i < words.size() && (i == 0 || !command.trim().startsWith("\"")); i++) {
			name = i == 0 ? words.get(0) : name + " " + words.get(i);
			if (!name.matches("(?s)[A-Za-z]:\\\\.*")) {
				return null;
			}
			File f = drive(name);
			if (!f.isFile()) {
				f = drive(name.replaceFirst("(?i)\\.(bat|cmd|exe)$", ""));
			}
			if (f.isFile()) {
				List<String> line = new ArrayList<>(List.of("/bin/sh", f.getAbsolutePath()));
				line.addAll(words.subList(i + 1, words.size()));
				return line;
			}
		}
		return null;
	}

	/** What "dir path" prints: the folder's entries, or the file; exit 1 when there is neither. */
	private ProgramOutput dir(String path) {
		File f = drive(path);
		File[] entries = f.isDirectory() ? f.listFiles() : f.isFile() ? new File[] { f } : null;
		if (entries == null) {
			return new ProgramOutput(1, "", "File Not Found\r\n", false);
		}
		StringBuilder out = new StringBuilder("\r\n Directory of " + path + "\r\n\r\n");
		Arrays.sort(entries);
		for (File e : entries) {
			out.append(e.isDirectory() ? String.format("%-14s %s", "<DIR>", e.getName())
					: String.format("%14d %s", e.length(), e.getName())).append("\r\n");
		}
		return new ProgramOutput(0, out.toString(), "", false);
	}

	/**
	 * Runs a batch file: @echo off and rem lines are skipped; "set name=value", "if exist <path> <command>" and
	 * "echo <text>" are done; %1..%9, %~1..%~9 (the arguments, split at blanks, "=", "," and ";" as
	 * cmd.exe splits them) and %name% (variables set, COMPUTERNAME, OS, PROCESSOR_ARCHITECTURE) are filled in. Any
	 * other line ends the run with code 9009, as cmd.exe gives for an unknown command.
	 */
	private ProgramOutput batch(File file, String args) throws FileNotFoundException {
		List<String> lines;
		try {
			lines = Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
		} catch (IOException e) {
			throw new FileNotFoundException(host + ":" + file);
		}
		String[] argv = args.trim().isEmpty() ? new String[0] : args.trim().split("[\\s=,;]+");
		Map<String, String> vars = new HashMap<String, String>();
		vars.put("COMPUTERNAME", host);
		vars.put("OS", "Windows_NT");
		vars.put("PROCESSOR_ARCHITECTURE", "AMD64");
		StringBuilder out = new StringBuilder();
		for (String line : lines) {
			for (int i = 9; i >= 1; i--) {
				String a = i <= argv.length ? argv[i - 1] : "";
				line = line.replace("%~" + i, a.replace("\"", "")).replace("%" + i, a);
			}
			for (Map.Entry<String, String> v : vars.entrySet()) {
				line = line.replaceAll("(?i)%" + v.getKey() + "%", Matcher.quoteReplacement(v.getValue()));
			}
			line = line.trim();
			Matcher exist = Pattern.compile("(?i)if exist (\"[^\"]*\"|\\S+) (.*)").matcher(line);
			if (exist.matches()) {
				if (!drive(exist.group(1).replace("\"", "")).exists()) {
					continue;
				}
				line = exist.group(2).trim();
			}
			String word = line.split("\\s+", 2)[0].toLowerCase();
			if (line.isEmpty() || word.equals("@echo") || word.equals("rem")) {
				continue;
			} else if (word.equals("set") && line.contains("=")) {
				vars.put(line.substring(4, line.indexOf('=')).trim(), line.substring(line.indexOf('=') + 1));
			} else if (word.equals("echo")) {
				out.append(line.substring(4).trim()).append("\r\n");
			} else {
				return new ProgramOutput(9009, out.toString(), "'" + word + "' is not recognized as a command\r\n", false);
			}
		}
		return new ProgramOutput(0, out.toString(), "", false);
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	public void mkDirs(String path) throws IOException, RemoteAccessAuthException {
		File dir = drive(path);
		if (!dir.isDirectory() && !dir.mkdirs()) {
			throw new IOException("cannot make " + path + " on " + host);
		}
	}

	public void putFile(String localFile, String remoteFile) throws IOException, RemoteAccessAuthException {
		File src = new File(localFile);
		if (!src.isFile()) {
			throw new FileNotFoundException(localFile);
		}
		Files.copy(src.toPath(), drive(remoteFile).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** Copies the remote file into the local folder given. */
	public void getFile(String remoteFile, String localDir) throws IOException, RemoteAccessAuthException {
		File src = drive(remoteFile);
		if (!src.isFile()) {
			throw new FileNotFoundException(host + ":" + remoteFile);
		}
		Files.copy(src.toPath(), new File(localDir, src.getName()).toPath(), StandardCopyOption.REPLACE_EXISTING);
	}

	/** The stand-in's file for a Windows path; a path without a drive letter is on C:. */
	private File drive(String path) {
		String p = path.replace('\\', '/');
		String letter = "C";
		if (p.length() > 1 && p.charAt(1) == ':') {
			letter = p.substring(0, 1).toUpperCase();
			p = p.substring(2);
		}
		return new File(new File(root, letter), p);
	}

	private ProgramOutput regQuery(String key, String value) {
		String k = key.replace('/', '\\').replaceFirst("(?i)^HKLM(?=\\\\|$)", "HKEY_LOCAL_MACHINE");
		File file = new File(new File(root, "registry"), k.replace('\\', '/') + "/" + value);
		try {
			String[] typeAndData = new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8).trim().split("\\s+", 2);
			String nl = "\r\n";
			return new ProgramOutput(0, nl + k + nl + "    " + value + "    " + typeAndData[0] + "    "
					+ (typeAndData.length > 1 ? typeAndData[1] : "") + nl + nl, "", false);
		} catch (IOException e) {
			return new ProgramOutput(1, "", "ERROR: The system was unable to find the specified registry key or value.\r\n", false);
		}
	}
}
