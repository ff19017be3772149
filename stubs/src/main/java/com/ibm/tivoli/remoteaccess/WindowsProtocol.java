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
import java.util.List;
import java.util.Locale;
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
 * cmd.exe does. A command line whose program is a file on a drive (quoted, or unquoted with spaces
 * as Windows reads it: the shortest run of words naming a file) runs that file with /bin/sh, its
 * arguments that are paths on a drive given as the stand-in's files; a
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

	/** The host's name, as the session was opened to it. */
	String host() {
		return host;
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
		List<String> program = program(command);
		try {
			if (program != null && program.get(1).matches("(?i).+\\.(bat|cmd)")) {
				return new BatchFile(this, new File(program.get(1)), windows(new File(program.get(1))),
						String.join(" ", program.subList(2, program.size()))).run();
			}
			return start(program != null ? program : List.of("/bin/sh", "-c", command), "", timeout);
		} catch (IOException e) {
			throw new ConnectException(user + "@" + host + ": " + e.getMessage());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new ConnectException("interrupted: " + command);
		}
	}

	/** Runs the program in the C drive with the input given; timeout in ms, 0 for none. */
	ProgramOutput start(List<String> line, String input, int timeout) throws IOException, InterruptedException {
		File drive = drive("C:\\");
		drive.mkdirs();
		File out = null;
		File err = null;
		try {
			out = File.createTempFile("winout", ".txt");
			err = File.createTempFile("winerr", ".txt");
			Process p = new ProcessBuilder(line).directory(drive).redirectOutput(out).redirectError(err).start();
			try (java.io.OutputStream in = p.getOutputStream()) {
				in.write(input.getBytes(StandardCharsets.UTF_8));
			}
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
		} finally {
			if (out != null) {
				out.delete();
			}
			if (err != null) {
				err.delete();
			}
		}
	}

	/** The Windows path of a file of the stand-in ("C:\\x\\y" for C/x/y). */
	String windows(File f) {
		String rel = root.getAbsoluteFile().toPath().normalize().relativize(f.getAbsoluteFile().toPath().normalize()).toString();
		return rel.charAt(0) + ":" + rel.substring(1).replace('/', '\\');
	}

	/** "/bin/sh file args" for a command line whose program is a file of the stand-in, else null. */
	List<String> program(String command) {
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
				for (String arg : words.subList(i + 1, words.size())) {
					line.add(arg.matches("(?s)[A-Za-z]:\\\\.*") ? drive(arg).getAbsolutePath() : arg);
				}
				return line;
			}
		}
		return null;
	}

	/**
	 * What "dir [/b] [/ad|/a-d] path" prints: the folder's entries (or the file), of them only the
	 * folders or only the files, and the free space, or with /b only their names; exit 1 when the
	 * path is not there, or when an option leaves no entry ("File Not Found").
	 */
	private ProgramOutput dir(String args) {
		Matcher o = Pattern.compile("(?i)^((?:/(?:b|ad|a-d)\\s+)*)(.*)$").matcher(args);
		o.matches();
		String options = o.group(1).toLowerCase(Locale.ROOT);
		String path = o.group(2).trim();
		File f = drive(path);
		File[] entries = f.isDirectory() ? f.listFiles() : f.isFile() ? new File[] { f } : new File[0];
		entries = Arrays.stream(entries).filter(e -> options.contains("/ad") ? e.isDirectory()
				: !options.contains("/a-d") || e.isFile()).toArray(File[]::new);
		if (!f.exists()) {
			return new ProgramOutput(1, "", "The system cannot find the path specified.\r\n", false);
		}
		if (entries.length == 0 && !options.isEmpty()) {
			return new ProgramOutput(1, "", "File Not Found\r\n", false);
		}
		if (options.contains("/b")) {
			StringBuilder names = new StringBuilder();
			Arrays.sort(entries);
			for (File e : entries) {
				names.append(e.getName()).append("\r\n");
			}
			return new ProgramOutput(0, names.toString(), "", false);
		}
		StringBuilder out = new StringBuilder("\r\n Directory of " + path + "\r\n\r\n");
		Arrays.sort(entries);
		long files = 0;
		long bytes = 0;
		for (File e : entries) {
			out.append(e.isDirectory() ? String.format("%-14s %s", "<DIR>", e.getName())
					: String.format("%14d %s", e.length(), e.getName())).append("\r\n");
			files += e.isDirectory() ? 0 : 1;
			bytes += e.isDirectory() ? 0 : e.length();
		}
		out.append(String.format(Locale.US, "%16d File(s) %,14d bytes\r\n%16d Dir(s) %,15d bytes free\r\n", files,
				bytes, entries.length - files, f.getUsableSpace()));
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
	File drive(String path) {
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
