package com.ibm.ddf;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import com.sun.net.httpserver.HttpsServer;

import standin.ds.DirectorREST;

/**
 * What the tests that run DDF against the stand-ins share: the server's REST stand-in, a copy of the server
 * folder, the sshds of stubs/sshd/start.sh, and the command line run in a process of its own.
 */
public final class StandIns {

	private StandIns() {
	}

	/** The REST stand-in (standin.ds.DirectorREST) of the server folder ds, on a free loopback port. */
	public static HttpsServer rest(File ds) throws Exception {
		return DirectorREST.start(0, new File(ds, "smcli.properties"));
	}

	/** A copy of the server folder from in the folder to, with the files' modes. */
	public static File copy(File from, File to) throws IOException {
		try (Stream<Path> files = Files.walk(from.toPath())) {
			for (Path f : (Iterable<Path>) files::iterator) {
				Path target = to.toPath().resolve(from.toPath().relativize(f));
				if (!Files.isDirectory(f)) {
					Files.createDirectories(target.getParent());
					Files.copy(f, target, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.COPY_ATTRIBUTES);
				}
			}
		}
		return to;
	}

	/** The text of the one file of folder whose name ends with suffix; message is shown when there is not one. */
	public static String onlyFile(File folder, String suffix, String message) throws IOException {
		File[] files = folder.listFiles((dir, name) -> name.endsWith(suffix));
		org.junit.Assert.assertEquals(message, 1, files.length);
		return new String(Files.readAllBytes(files[0].toPath()), StandardCharsets.UTF_8);
	}

	public static boolean listening(String host, int port) {
		try (Socket s = new Socket()) {
			s.connect(new InetSocketAddress(host, port), 1000);
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	/**
	 * Starts an sshd on host:port with stubs/sshd/start.sh and its other settings (DDF_SSHD_DIR, DDF_SSH_USER, ...)
	 * when nothing answers there, sshd is installed and this is root; true when it started one.
	 */
	public static boolean startSshd(String host, int port, Map<String, String> settings) throws Exception {
		if (listening(host, port) || !new File("/usr/sbin/sshd").canExecute()
				|| !"root".equals(System.getProperty("user.name"))) {
			return false;
		}
		ProcessBuilder pb = new ProcessBuilder("sh", "stubs/sshd/start.sh").inheritIO();
		pb.environment().put("DDF_SSHD_HOST", host);
		pb.environment().put("DDF_SSHD_PORT", String.valueOf(port));
		pb.environment().putAll(settings);
		pb.start().waitFor();
		for (int i = 0; i < 30 && !listening(host, port); i++) {
			Thread.sleep(100);
		}
		return true;
	}

	/** Stops the sshd whose folder (DDF_SSHD_DIR) is dir. */
	public static void stopSshd(File dir) throws IOException {
		File pid = new File(dir, "sshd.pid");
		if (pid.isFile()) {
			ProcessHandle.of(Long.parseLong(Files.readString(pid.toPath()).trim())).ifPresent(ProcessHandle::destroy);
		}
	}

	/** What the command line printed, its output and error streams together, and its exit code. */
	public static final class Run {
		public final int rc;
		public final String out;

		Run(int rc, String out) {
			this.rc = rc;
			this.out = out;
		}
	}

	/**
	 * Runs com.ibm.ddf.DDFCLILauncher with the arguments from the folder dir, in a JVM with the options jvm and the
	 * environment env, typing the input.
	 */
	public static Run cli(File dir, List<String> jvm, Map<String, String> env, String input, String... args)
			throws Exception {
		List<String> cmd = new ArrayList<String>();
		cmd.add(System.getProperty("java.home") + "/bin/java");
		cmd.addAll(jvm);
		cmd.addAll(Arrays.asList("-cp", System.getProperty("java.class.path"), DDFCLILauncher.class.getName()));
		cmd.addAll(Arrays.asList(args));
		ProcessBuilder pb = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true);
		pb.environment().putAll(env);
		Process p = pb.start();
		try (OutputStream in = p.getOutputStream()) {
			in.write(input.getBytes(StandardCharsets.UTF_8));
		}
		String out;
		try (InputStream o = p.getInputStream()) {
			out = new String(o.readAllBytes(), StandardCharsets.UTF_8);
		}
		return new Run(p.waitFor(), out);
	}

	/** The command line with no JVM options or environment of its own, from the working folder. */
	public static Run cli(String input, String... args) throws Exception {
		return cli(new File("."), List.of(), Map.of(), input, args);
	}

	/** The outputs of the steps a -pd -run printed ("step output [...]"), one a line. */
	public static String stepOutputs(String out) {
		StringBuilder outputs = new StringBuilder();
		for (String line : out.split("\n")) {
			if (line.startsWith("step output [") && line.length() > 14) {
				outputs.append(line, 13, line.length() - 1).append('\n');
			}
		}
		return outputs.toString();
	}
}
