package com.ibm.tivoli.remoteaccess;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Plain stand-in (part of the Windows host stand-in, WindowsProtocol): cmd.exe running a batch file
 * on the host, for the commands batch files use: echo, set, setlocal, rem, exit /b, "a & b",
 * "(block)", if [/i] [not] (defined v | a==b | a gtr|geq|lss|leq|equ|neq b | exist path) ... [else ...],
 * for /f %%v in ('command') do ..., pipes "a | b" in such a command, tasklist (the host's
 * processes, by image name) and find /c [/i]; any other command runs as a program of the host.
 * Variables start with the host's own COMPUTERNAME (its name), OS and PROCESSOR_ARCHITECTURE: the
 * host's environment is not this machine's.
 */
class BatchFile {

	private static final Pattern EXPAND = Pattern.compile("%%|%~dp0|%\\*|%(~?)(\\d)|%([^%\\s]+)%");
	private static final Pattern ARG = Pattern.compile("\"[^\"]*\"|[^\\s,;=\"]+");
	private static final Pattern IF = Pattern.compile("(?i)if\\s+(/i\\s+)?(not\\s+)?(?:defined\\s+(\\S+)"
			+ "|(\"[^\"]*\"|[^\\s=]+)\\s*==\\s*(\"[^\"]*\"|\\S+)|(\\S+)\\s+(equ|neq|lss|leq|gtr|geq)\\s+(\\S+)"
			+ "|exist\\s+(\"[^\"]*\"|\\S+))\\s+(.*)");
	private static final Pattern FOR = Pattern.compile("(?i)for\\s+/f\\s+%(\\w)\\s+in\\s+\\('(.*)'\\)\\s+do\\s+(.*)");

	private final WindowsProtocol host;
	private final File file;
	private final String windowsName;
	private final String args;
	private final List<String> argv = new ArrayList<>();
	private final Map<String, String> vars = new HashMap<>();
	private final StringBuilder err = new StringBuilder();
	private boolean exit;
	private int rc;

	BatchFile(WindowsProtocol host, File file, String windowsName, String args) {
		this.host = host;
		this.file = file;
		this.windowsName = windowsName;
		this.args = args;
		vars.put("computername", host.host());
		vars.put("os", "Windows_NT");
		vars.put("processor_architecture", "AMD64");
		argv.add(windowsName);
		Matcher a = ARG.matcher(args);
		while (a.find()) {
			argv.add(a.group());
		}
	}

	ProgramOutput run() throws IOException, InterruptedException {
		StringBuilder out = new StringBuilder();
		for (String line : Files.readAllLines(file.toPath())) {
			if (!exit) {
				out.append(line(expand(line), ""));
			}
		}
		return new ProgramOutput(rc, out.toString(), err.toString(), false);
	}

	/** The line with its %...% parts replaced, as cmd does when it reads a line. */
	private String expand(String line) {
		Matcher m = EXPAND.matcher(line);
		StringBuilder sb = new StringBuilder();
		while (m.find()) {
			String v;
			if (m.group().equals("%%")) {
				v = "%";
			} else if (m.group().equalsIgnoreCase("%~dp0")) {
				v = windowsName.substring(0, windowsName.lastIndexOf('\\') + 1);
			} else if (m.group().equals("%*")) {
				v = args;
			} else if (m.group(2) != null) {
				int n = Integer.parseInt(m.group(2));
				v = n < argv.size() ? argv.get(n) : "";
				v = m.group(1).isEmpty() ? v : v.replace("\"", "");
			} else {
				v = vars.getOrDefault(m.group(3).toLowerCase(Locale.ROOT), "");
			}
			m.appendReplacement(sb, Matcher.quoteReplacement(v));
		}
		return m.appendTail(sb).toString();
	}

	/** Runs one command line with the input given and returns its output. */
	private String line(String s, String input) throws IOException, InterruptedException {
		s = s.trim();
		if (exit || s.isEmpty()) {
			return "";
		}
		Matcher m = IF.matcher(s);
		if (m.matches()) {
			String[] thenElse = thenElse(m.group(10));
			return line(test(m) != (m.group(2) != null) ? thenElse[0] : thenElse[1], input);
		}
		m = FOR.matcher(s);
		if (m.matches()) {
			StringBuilder out = new StringBuilder();
			int before = rc; // the command runs in a cmd of its own: its exit code stays there
			String lines = pipe(m.group(2).replace("^|", "|"));
			rc = before;
			for (String l : lines.split("\r?\n")) {
				if (!l.isBlank()) {
					out.append(line(m.group(3).replace("%" + m.group(1), l.trim().split("\\s+")[0]), input));
				}
			}
			return out.toString();
		}
		int amp = split(s, '&');
		if (amp >= 0) {
			return line(s.substring(0, amp), input) + line(s.substring(amp + 1), input);
		}
		if (s.startsWith("(") && s.endsWith(")")) {
			return line(s.substring(1, s.length() - 1), input);
		}
		return command(s.startsWith("@") ? s.substring(1) : s, input);
	}

	private boolean test(Matcher m) {
		if (m.group(3) != null) {
			return vars.containsKey(m.group(3).toLowerCase(Locale.ROOT));
		}
		if (m.group(9) != null) {
			return host.drive(m.group(9).replace("\"", "")).exists();
		}
		if (m.group(4) != null) {
			return m.group(1) != null ? m.group(4).equalsIgnoreCase(m.group(5)) : m.group(4).equals(m.group(5));
		}
		int c;
		try {
			c = Long.compare(Long.parseLong(m.group(6)), Long.parseLong(m.group(8)));
		} catch (NumberFormatException e) {
			c = m.group(6).compareTo(m.group(8));
		}
		switch (m.group(7).toLowerCase(Locale.ROOT)) {
		case "equ":
			return c == 0;
		case "neq":
			return c != 0;
		case "lss":
			return c < 0;
		case "leq":
			return c <= 0;
		case "gtr":
			return c > 0;
		default:
			return c >= 0;
		}
	}

	/** "(a) else (b)" or "a" into its two branches. */
	private static String[] thenElse(String rest) {
		if (!rest.startsWith("(")) {
			return new String[] { rest, "" };
		}
		int close = split(rest, ')') + 1;
		String after = rest.substring(close).trim();
		return new String[] { rest.substring(0, close),
				after.regionMatches(true, 0, "else", 0, 4) ? after.substring(4) : after };
	}

	/** Where c stands outside quotes and brackets (a ')' closing the first bracket counts), or -1. */
	private static int split(String s, char c) {
		int depth = 0;
		boolean quoted = false;
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			if (ch == '"') {
				quoted = !quoted;
			} else if (!quoted && ch == '(') {
				depth++;
			} else if (!quoted && ch == ')' && --depth == 0 && c == ')') {
				return i;
			} else if (!quoted && depth == 0 && ch == c) {
				return i;
			}
		}
		return -1;
	}

	/** Runs "a | b | ..." and returns the output of the last. */
	private String pipe(String s) throws IOException, InterruptedException {
		String data = "";
		int bar;
		while ((bar = split(s, '|')) >= 0) {
			data = line(s.substring(0, bar), data);
			s = s.substring(bar + 1);
		}
		return line(s, data);
	}

	private String command(String s, String input) throws IOException, InterruptedException {
		String[] w = s.split("\\s+", 2);
		String rest = w.length > 1 ? w[1] : "";
		switch (w[0].toLowerCase(Locale.ROOT)) {
		case "rem":
		case "setlocal":
		case "endlocal":
			return "";
		case "echo":
			return rest.equalsIgnoreCase("off") || rest.equalsIgnoreCase("on") ? "" : rest + "\r\n";
		case "set":
			int eq = rest.indexOf('=');
			if (eq > 0) {
				vars.put(rest.substring(0, eq).toLowerCase(Locale.ROOT), rest.substring(eq + 1));
			}
			return "";
		case "exit":
			exit = true;
			rc = Integer.parseInt(rest.replaceFirst("(?i)^/b\\s*", "").trim().isEmpty() ? "0"
					: rest.replaceFirst("(?i)^/b\\s*", "").trim());
			return "";
		case "tasklist":
			return tasklist(rest);
		case "find":
			return find(rest, input);
		default:
			List<String> program = host.program(s);
			if (program == null) {
				program = new ArrayList<>();
				Matcher a = Pattern.compile("\"([^\"]*)\"|(\\S+)").matcher(s);
				while (a.find()) {
					String word = a.group(1) != null ? a.group(1) : a.group(2);
					program.add(word.matches("(?s)[A-Za-z]:\\\\.*") ? host.drive(word).getAbsolutePath() : word);
				}
			}
			ProgramOutput out = host.start(program, input, 0);
			rc = out.getReturnCode();
			err.append(out.getStderr());
			return out.getStdout();
		}
	}

	/** tasklist [/nh] [/fi "imagename eq NAME"]: the host's processes, one line each: image name and id. */
	private String tasklist(String rest) {
		Matcher f = Pattern.compile("(?i)/fi\\s+\"imagename\\s+eq\\s+([^\"]+)\"").matcher(rest);
		String name = f.find() ? f.group(1).trim() : null;
		StringBuilder out = new StringBuilder();
		ProcessHandle.allProcesses().forEach(p -> p.info().command().ifPresent(c -> {
			String image = new File(c).getName();
			if (name == null || image.equalsIgnoreCase(name)) {
				out.append(String.format("%-25s %8d Console                    1         0 K\r\n", image, p.pid()));
			}
		}));
		return out.length() == 0 ? "INFO: No tasks are running which match the specified criteria.\r\n" : out.toString();
	}

	/** find [/c] [/i] "text": the lines of the input holding the text, or with /c their count. */
	private String find(String rest, String input) {
		Matcher t = Pattern.compile("\"([^\"]*)\"").matcher(rest);
		String text = t.find() ? t.group(1) : "";
		boolean ignoreCase = rest.toLowerCase(Locale.ROOT).contains("/i");
		StringBuilder out = new StringBuilder();
		int count = 0;
		for (String l : input.split("\r?\n")) {
			if (ignoreCase ? l.toLowerCase(Locale.ROOT).contains(text.toLowerCase(Locale.ROOT)) : l.contains(text)) {
				count++;
				out.append(l).append("\r\n");
			}
		}
		rc = count > 0 ? 0 : 1;
		return rest.toLowerCase(Locale.ROOT).contains("/c") ? count + "\r\n" : out.toString();
	}
}
