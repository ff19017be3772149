/*
 * Runs chassis management commands through the supplied ICommandClient and turns their standard
 * output into typed results. Each method that addresses a component rejects a null type and builds
 * a target made of the type value plus the bay in brackets. It runs the command with the medium
 * timeout from DDFCache and logs the stdout. For every method except sddump, it then wraps that
 * stdout in a BufferedReader for a parser. List output is parsed here into RootSpec entries and
 * ping output into a return code, while NetworkSpec, InfoSpec and PortsSpec read their own reader.
 * The only state is the client given at construction.
 */
package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.ngp.invokers.RootSpec.FlexCompType;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

@Copyright("""


Licensed Materials - Property of IBM

(C) Copyright IBM Corp. 2013 All Rights Reserved.

US Government Users Restricted Rights - Use, duplication or
disclosure restricted by GSA ADP Schedule Contract with
IBM Corp.


""")
public class CMMCLIInvoker {

	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * Client that runs every command; set once by the constructor and used by each public method.
	 */
	ICommandClient mClient;

	public CMMCLIInvoker(ICommandClient client) {
		this.mClient = client;
	}

	public RootSpec[] listFlexComponents() throws InvokerException {

		MYLOGGER.log(Level.FINE, "Entering");

		String[] cmd = { "list", "-l", "2" };

		DDFResult cmdResult = mClient.invokeCommand(cmd, DDFCache
				.getMediumTimeout());

		MYLOGGER.info("command returned: "
				+ (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));

		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.getStdout()));

		// Only enclosure, blade, switch and management module lines become entries, so output with
		// none of them yields an empty array.
		RootSpec[] specs = parseListCmd(reader);

		MYLOGGER.log(Level.FINE, "Exiting", specs);

		return specs;

	}
	
	public NetworkSpec ifconfig(FlexCompType type, int bayNumber) throws InvokerException {

		MYLOGGER.log(Level.FINE, "Entering" + new Object[] { type, bayNumber });

		if (type == null) {

			throw new InvokerException("*** null type parameter! ***");

		}

		// The target is the type value followed by the bay in brackets, so a value of "blade" with
		// bay 3 gives "blade[3]".
		String[] cmd = { "ifconfig", "-T", type.getValue() + "[" + bayNumber + "]" };

		DDFResult cmdResult = mClient.invokeCommand(cmd, DDFCache
				.getMediumTimeout());

		MYLOGGER.info("command returned: "
				+ (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));

		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.getStdout()));

		NetworkSpec netSpec = new NetworkSpec(type, bayNumber, "", reader);

		MYLOGGER.log(Level.FINE, "Exiting", netSpec);

		return netSpec;

	}
	
	/**
	 * Unlike the single-bay form, a failing command does not end the call when the exception still
	 * carries a result with non-empty stdout; that output is then parsed as if the command had
	 * succeeded.
	 */
	public NetworkSpec ifconfig(FlexCompType type, int bayNumber, FlexCompType subType, int subBayNumber) throws InvokerException {

		MYLOGGER.log(Level.FINE, "Entering" + new Object[] { type, bayNumber, subType, subBayNumber });

		if (type == null || subType == null ) {

			throw new InvokerException("*** null type parameter! ***");

		}

		// Parent and child targets are joined by a colon, so values "a" and "b" with bays 1 and 2
		// give "a[1]:b[2]".
		String[] cmd = { "ifconfig", "-T", type.getValue() + "[" + bayNumber + "]" + ":" + subType.getValue() + "[" + subBayNumber + "]" };

		DDFResult cmdResult;
		try {
			cmdResult = mClient.invokeCommand(cmd, DDFCache
					.getMediumTimeout());

			MYLOGGER.info("command returned: "
					+ (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));
		} catch (InvokerException e) {
			MYLOGGER.log(Level.WARNING, "info command failed. Attempting to parse its stdout...", e);
			// The failed command's result comes from the exception; with no result, or with null
			// or empty stdout, there is nothing to parse and the original exception is rethrown.
			cmdResult = e.getFailedFRestult();
			if (cmdResult == null) {
				MYLOGGER.log(Level.SEVERE, "*** Unable to retrieve failed result from exception ***");
				throw e;
			} else if (cmdResult.getStdout() == null || cmdResult.getStdout().isEmpty()) {
				MYLOGGER.log(Level.SEVERE, "*** Unable to retrieve stdout of failed command from exception ***");
				throw e;
			}
		}

		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.getStdout()));

		NetworkSpec netSpec = new NetworkSpec(type, bayNumber, "", reader);

		MYLOGGER.log(Level.FINE, "Exiting", netSpec);

		return netSpec;

	}

	/**
	 * Any InvokerException from the client propagates unchanged; no attempt is made to read output
	 * of a failed command.
	 */
	public InfoSpec info(FlexCompType type, int bayNumber) throws InvokerException {

		MYLOGGER.log(Level.FINE, "Entering" + new Object[] { type, bayNumber });

		if (type == null) {

			throw new InvokerException("*** null type parameter! ***");

		}

		String[] cmd = { "info", "-T", type.getValue() + "[" + bayNumber + "]" };

		DDFResult cmdResult = mClient.invokeCommand(cmd, DDFCache
				.getMediumTimeout());

		MYLOGGER.info("command returned: "
				+ (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));

		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.getStdout()));

		InfoSpec infoSpec = new InfoSpec(type, bayNumber, "", reader);

		MYLOGGER.log(Level.FINE, "Exiting", infoSpec);

		return infoSpec;

	}

	/**
	 * Same fallback as the sub-bay ifconfig: a failed command whose exception carries non-empty
	 * stdout is still parsed into an InfoSpec.
	 */
	public InfoSpec info(FlexCompType type, int bayNumber, FlexCompType subType, int subBayNumber) throws InvokerException {

		MYLOGGER.log(Level.FINE, "Entering" + new Object[] { type, bayNumber });

		if (type == null || subType == null ) {

			throw new InvokerException("*** null type parameter! ***");

		}

		String[] cmd = { "info", "-T", type.getValue() + "[" + bayNumber + "]" + ":" +subType.getValue() + "[" + subBayNumber + "]"};

		DDFResult cmdResult;
		try {
			cmdResult = mClient.invokeCommand(cmd, DDFCache
					.getMediumTimeout());

			MYLOGGER.info("command returned: "
					+ (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));
		} catch (InvokerException e) {
			MYLOGGER.log(Level.WARNING, "info command failed. Attempting to parse its stdout...", e);
			cmdResult = e.getFailedFRestult();
			if (cmdResult == null) {
				MYLOGGER.log(Level.SEVERE, "*** Unable to retrieve failed result from exception ***");
				throw e;
			} else if (cmdResult.getStdout() == null || cmdResult.getStdout().isEmpty()) {
				MYLOGGER.log(Level.SEVERE, "*** Unable to retrieve stdout of failed command from exception ***");
				throw e;
			}
		}

		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.getStdout()));

		InfoSpec infoSpec = new InfoSpec(type, bayNumber, "", reader);

		MYLOGGER.log(Level.FINE, "Exiting", infoSpec);

		return infoSpec;

	}


	/**
	 * Returns the new DDFResult built by parsePingCmd rather than the client's result, so success
	 * depends only on whether a reply line was seen. A command that fails but prints a reply line
	 * still counts as success.
	 */
	public DDFResult ping(FlexCompType type, int bayNumber, String ipaddress) throws InvokerException {

		MYLOGGER.log(Level.FINE, "Entering" + new Object[] { type, bayNumber, ipaddress });

		if (type == null) {

			throw new InvokerException("*** null type parameter! ***");

		}

		String[] cmd = { "ping", "-i", ipaddress, "-T", type.getValue() + "[" + bayNumber + "]" };

		DDFResult cmdResult;

		try {
			cmdResult = mClient.invokeCommand(cmd, DDFCache.getMediumTimeout());

			MYLOGGER.info("command returned: "
					+ (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));

			BufferedReader reader = new BufferedReader(new StringReader(
					cmdResult.getStdout()));

			cmdResult = parsePingCmd(reader);

		}
		catch (InvokerException e) {
			
			//A Ping command that fails will throw an exception, which we need to catch 
			//and parse the stdout from to determine if it succeeded
			
			cmdResult = e.getFailedFRestult();
			// Without a result there is no output to inspect, so the failure is passed on.
			if (cmdResult == null)
			{
				MYLOGGER.log(Level.SEVERE,	"*** Unable to retrieve DDFResult from InvokerException ***", e);
				throw e;
			}
				
			MYLOGGER.info("command returned: "
					+ (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));

			// Null stdout becomes an empty reader here, which parsePingCmd turns into return code
			// -1.
			BufferedReader reader = new BufferedReader(new StringReader(
					cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));

			cmdResult = parsePingCmd(reader);

		}

		MYLOGGER.log(Level.FINE, "Exiting", cmdResult);

		return cmdResult;

	}


	public PortsSpec ports(FlexCompType type, int bayNumber) throws InvokerException {

		MYLOGGER.log(Level.FINE, "Entering" + new Object[] { type, bayNumber });

		if (type == null) {

			throw new InvokerException("*** null type parameter! ***");

		}

		String[] cmd = { "ports", "-T", type.getValue() + "[" + bayNumber + "]" };

		DDFResult cmdResult = mClient.invokeCommand(cmd, DDFCache
				.getMediumTimeout());

		MYLOGGER.info("command returned: "
				+ (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));

		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.getStdout()));

		PortsSpec spec = new PortsSpec(reader);

		MYLOGGER.log(Level.FINE, "Exiting", spec);

		return spec;

	}


	/**
	 * Only blades are accepted; any other type is rejected before a command is sent. The output is
	 * logged and not returned, so the only failure signal is an InvokerException from the client.
	 */
	public void sddump(FlexCompType type, int bayNumber) throws InvokerException {

		MYLOGGER.log(Level.FINE, "Entering" + new Object[] { type, bayNumber });

		if (type == null) {

			throw new InvokerException("*** null type parameter! ***");

		}
		if (type != FlexCompType.BLADE) {

			throw new InvokerException("*** Wrong type parameter for sddump: "+type.getValue()+" ***");

		}
		

		String[] cmd = { "sddump", "-init", "sp", "-T", type.getValue() + "[" + bayNumber + "]" };

		DDFResult cmdResult = mClient.invokeCommand(cmd, DDFCache
				.getMediumTimeout());

		MYLOGGER.info("command returned: "
				+ (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));

		MYLOGGER.log(Level.FINE, "Exiting");

	}


	//Parse the stdout that results from executing a Ping command, and return 
	//a DDFResult with the appropriate return code
	private DDFResult parsePingCmd(BufferedReader reader) throws InvokerException {

		
		String line = "";
		
		// The result is returned at the first line that fully matches a reply carrying bytes= and
		// time=, with its return code left as constructed. If no line matches, including empty
		// output, the code is set to -1.
		DDFResult result = new DDFResult();

		try {
			while ((line = reader.readLine()) != null) {

				// matches() needs the whole line to fit and lines are not trimmed. So "Reply from
				// host: bytes=32 time=1ms TTL=64" succeeds, but a line with text before "Reply"
				// does not.
				String patternToMatch = "Reply from .* bytes=.* time=.*";

				try {
					Pattern ipPattern = Pattern.compile(patternToMatch);
					Matcher matcher = ipPattern.matcher(line);
					if (matcher.matches()) {
						//successful
						return result;
					}
				} catch (NumberFormatException e) {
					// Each parse failure is logged with the offending line and rethrown wrapped in
					// InvokerException, ending the scan.
					MYLOGGER.log(Level.SEVERE, "*** Error in parsing line: \""
							+ line + "\" ***", e);
					throw new InvokerException(e);
				} catch (PatternSyntaxException e) {
					MYLOGGER.log(Level.SEVERE, "*** Error in parsing line: \""
							+ line + "\" ***", e);
					throw new InvokerException(e);
				} catch (IllegalStateException e) {
					MYLOGGER.log(Level.SEVERE, "*** Error in parsing line: \""
							+ line + "\" ***", e);
					throw new InvokerException(e);
				} catch (IndexOutOfBoundsException e) {
					MYLOGGER.log(Level.SEVERE, "*** Error in parsing line: \""
							+ line + "\" ***", e);
					throw new InvokerException(e);
				}

			}
			
			//Must not have been success, set -1
			result.setReturnCode(-1);
			
		} catch (IOException e) {
			throw new InvokerException(
					"*** Error occurred when reading from BufferedReader ***",
					e);
		}
		
		return result;

	}

	// Parse the stdout that results from executing the cmm list -l2 command,
	// resulting in a

	// string that looks like this

	// bladeenclosure[1] -> ... -> NETWORK
	// mm[1].primary ... 10.10.56.190/255.255.255.0 ... a1
	// mm[2].standby ... 10.10.56.191/255.255.255.0 ... a1
	// switch[1] ... 10.10.56.183/255.255.255.0 ... a1
	// switch[3] SI4093 ... 10.10.56.184/255.255.255.0 ... N/A
	// switch[5] ... 10.10.56.185/255.255.255.0 ... N/A {1}
	// blade[1] ... 10.10.56.100/255.255.255.0 ... a1

	private RootSpec[] parseListCmd(BufferedReader reader)
			throws InvokerException {

		String line = "";

		List<RootSpec> list = new ArrayList<RootSpec>();

		try {
			while ((line = reader.readLine()) != null) {

				// Trimmed lines are classified by the first marker found, in the order enclosure,
				// blade, switch, management module; lines with none, such as headers or blanks,
				// are skipped.
				line = line.trim();

				try {
					String patternToMatch;
					Pattern ipPattern;
					Matcher matcher;

					// Tested before "blade[", so a line holding both markers becomes an enclosure
					// entry.
					if (line.indexOf("bladeenclosure[") >= 0) {

						// The leading greedy .* means that if the marker appears twice on a line,
						// the last bracketed number is captured.
						patternToMatch = ".*bladeenclosure\\[([\\d]+)\\].*";

						ipPattern = Pattern.compile(patternToMatch);

						matcher = ipPattern.matcher(line);

						// After the indexOf test this fails only when the brackets do not hold
						// digits, for example "blade[x]". That aborts the whole parse rather than
						// skipping the line.
						if (!matcher.matches()) {

							throw new InvokerException("no match on pattern "
									+ "\""
									+ patternToMatch
									+ "\""
									+ " for line "
									+ "\"" + line + "\"");

						}

						String bayNumber = matcher.group(1).trim();

						// Group 1 holds only digits, but a number beyond int range makes parseInt
						// throw NumberFormatException, which is converted below.
						list.add(new RootSpec(
								RootSpec.FlexCompType.BLADEENCLOSURE, Integer
										.parseInt(bayNumber), null));

					} else if (line.indexOf("blade[") >= 0) {

						patternToMatch = ".*blade\\[([\\d]+)\\].*";

						ipPattern = Pattern.compile(patternToMatch);

						matcher = ipPattern.matcher(line);

						if (!matcher.matches()) {

							throw new InvokerException("no match on pattern "
									+ "\""
									+ patternToMatch
									+ "\""
									+ " for line "
									+ "\"" + line + "\"");

						}

						String bayNumber = matcher.group(1).trim();

						list.add(new RootSpec(RootSpec.FlexCompType.BLADE,
								Integer.parseInt(bayNumber), null));

					} else if (line.indexOf("switch[") >= 0) {

						patternToMatch = ".*switch\\[([\\d]+)\\].*";

						ipPattern = Pattern.compile(patternToMatch);

						matcher = ipPattern.matcher(line);

						if (!matcher.matches()) {

							throw new InvokerException("no match on pattern "
									+ "\""
									+ patternToMatch
									+ "\""
									+ " for line "
									+ "\"" + line + "\"");

						}

						String bayNumber = matcher.group(1).trim();

						list.add(new RootSpec(RootSpec.FlexCompType.SWITCH,
								Integer.parseInt(bayNumber), null));

					} else if (line.indexOf("mm[") >= 0) {

						// Requires "primary" or "standby" after the bay. "mm[2].standby" gives bay
						// 2 with primary false, and an mm line with neither word fails the parse.
						patternToMatch = ".*mm\\[([\\d]+)\\].*(primary|standby).*";

			             // sample text: "mm[2].standby"

						ipPattern = Pattern.compile(patternToMatch);

						matcher = ipPattern.matcher(line);

						if (!matcher.matches()) {

							throw new InvokerException("no match on pattern "
									+ "\""
									+ patternToMatch
									+ "\""
									+ " for line "
									+ "\"" + line + "\"");

						}

						String bayNumber = matcher.group(1).trim();

						boolean primary = matcher.group(2).trim()
								.equals("primary") ? true : false;

						// Management modules are the only entries built with the constructor that
						// carries the primary flag.
						list.add(new RootSpec(RootSpec.FlexCompType.CMM,
								Integer.parseInt(bayNumber), null, primary));

					}

				} catch (NumberFormatException e) {
					MYLOGGER.log(Level.SEVERE, "*** Error in parsing line: \""
							+ line + "\" ***", e);
					throw new InvokerException(e);
				} catch (PatternSyntaxException e) {
					MYLOGGER.log(Level.SEVERE, "*** Error in parsing line: \""
							+ line + "\" ***", e);
					throw new InvokerException(e);
				} catch (IllegalStateException e) {
					MYLOGGER.log(Level.SEVERE, "*** Error in parsing line: \""
							+ line + "\" ***", e);
					throw new InvokerException(e);
				} catch (IndexOutOfBoundsException e) {
					MYLOGGER.log(Level.SEVERE, "*** Error in parsing line: \""
							+ line + "\" ***", e);
					throw new InvokerException(e);
				}

			}
		} catch (IOException e) {
			throw new InvokerException(
					"*** Error occurred when reading from BufferedReader ***",
					e);
		}

		MYLOGGER.info("Parsed spec: " + list);

		// Entries keep the order of their lines in the output.
		return list.toArray(new RootSpec[0]);

	}

}
