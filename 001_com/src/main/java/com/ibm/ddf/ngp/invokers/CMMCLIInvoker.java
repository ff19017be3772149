/*
 * Runs chassis management commands (list, ifconfig, info, ping, ports, sddump) through one shared
 * command client and turns their text output into spec objects. Each public method checks its type
 * argument and builds an argument array whose target is the type's value followed by the bay in
 * brackets. It runs that array with the medium timeout from DDFCache and wraps the captured stdout
 * in a reader for line-by-line parsing. The list and ping output is parsed here; info, ifconfig
 * and ports output goes to the InfoSpec, NetworkSpec and PortsSpec constructors.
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
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * This class provides convenience methods of running "list", "ifconfig",
 * "info", "ping", "ports" and "sddump" commands
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class CMMCLIInvoker {
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * The client through which every method sends its command; it is set by the constructor and
	 * must be non-null before any method runs a command.
	 */
	ICommandClient mClient;

	public CMMCLIInvoker(ICommandClient client) {
		mClient = client;

	}

	/**
	 * return the chassis components that currently deployed in the rack
	 * 
	 * @return the array of deployed chassis components
	 * @throws InvokerException
	 */
	public RootSpec[] listFlexComponents() throws InvokerException {
		MYLOGGER.log(Level.FINE, "Entering");

		String[] cmd = { "list", "-l", "2" };

		// A failing list command gets no recovery: any InvokerException from the client reaches
		// the caller unchanged, unlike ifconfig, info, ping and ports.
		DDFResult cmdResult = mClient.invokeCommand(cmd,
				DDFCache.getMediumTimeout());
		MYLOGGER.info("command returned: "
				+ (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));

		// The reader lets parseListCmd consume the output line by line; output that names no known
		// component yields an empty array, not an error.
		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.getStdout()));

		RootSpec[] specs = parseListCmd(reader);
		MYLOGGER.log(Level.FINE, "Exiting", specs);
		return specs;
	}

	/**
	 * This method returns the IP address related info for a chassis component
	 * 
	 * @param type
	 *            the type of component
	 * @param bayNumber
	 *            the bay number
	 * @return IP information encapsulated in a NetworkSpec object
	 * @throws InvokerException
	 */
	public NetworkSpec ifconfig(FlexCompType type, int bayNumber)
			throws InvokerException {
		MYLOGGER.log(Level.FINE, "Entering" + Arrays.asList(type, bayNumber));
		DDFResult cmdResult = null;

		// The check comes before the arguments are built because type.getValue() on a null type
		// would otherwise fail with a NullPointerException instead of this InvokerException.
		if (type == null) {
			throw new InvokerException("*** null type parameter! ***");
		}

		// For bay 3 the target argument is the type's value followed directly by "[3]", with no
		// separator.
		String[] cmd = { "ifconfig",
				"-T", type.getValue() + "["
						+ bayNumber + "]" };

		try {
			cmdResult = mClient.invokeCommand(cmd,
					DDFCache.getMediumTimeout());
			MYLOGGER.info("command returned: "
					+ (cmdResult.getStdout() == null ? "" : cmdResult
							.getStdout()));
		} catch (InvokerException e) {
			MYLOGGER.log(
					Level.WARNING,
					"ifconfig command failed. Attempting to parse its stdout...",
					e);

			// A failed command can still carry output worth parsing. The method goes on only when
			// the exception holds a result with non-empty stdout; otherwise it rethrows the
			// original exception so the caller sees the real cause.
			cmdResult = e.getFailedFRestult();
			if (cmdResult == null) {
				MYLOGGER.log(Level.SEVERE,
						"*** Unable to retrieve failed result from exception ***");
				throw e;
			} else if (cmdResult.getStdout() == null
					|| cmdResult.getStdout().isEmpty()) {
				MYLOGGER.log(Level.SEVERE,
						"*** Unable to retrieve stdout of failed command from exception ***");
				throw e;
			}
		}

		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.getStdout()));

		// The name is passed as an empty string, and NetworkSpec receives the reader to build its
		// fields from the command's output.
		NetworkSpec netSpec = new NetworkSpec(type, bayNumber, "", reader);

		MYLOGGER.log(Level.FINEST, netSpec.toString());
		MYLOGGER.log(Level.FINE, "Exiting");
		return netSpec;
	}

	/**
	 * This method returns the IP address related info for a chassis
	 * subcomponent
	 * 
	 * @param type
	 *            the type of chassis
	 * @param bayNumber
	 *            the bay number
	 * @param subType
	 *            the type of subcomponent
	 * @param subBayNumber
	 *            the bay number
	 * @return IP information encapsulated in a NetworkSpec object
	 * @throws InvokerException
	 */
	public NetworkSpec ifconfig(FlexCompType type, int bayNumber,
			FlexCompType subType, int subBayNumber) throws InvokerException {
		MYLOGGER.log(Level.FINE,
				"Entering" + Arrays.asList(type, bayNumber, subType, subBayNumber));
		DDFResult cmdResult = null;

		if ((type == null) || (subType == null)) {
			throw new InvokerException("*** null type parameter! ***");
		}

		// The subcomponent target joins two bracketed parts with a colon: chassis bay 2 and subbay
		// 1 give the type's value, "[2]:", the subtype's value, then "[1]".
		String[] cmd = { "ifconfig",
				"-T",
				type.getValue() + "["
						+ bayNumber + "]" + ":"
						+ subType.getValue() + "[" + subBayNumber + "]" };

		try {
			cmdResult = mClient.invokeCommand(cmd,
					DDFCache.getMediumTimeout());
			MYLOGGER.info("command returned: "
					+ (cmdResult.getStdout() == null ? "" : cmdResult
							.getStdout()));
		} catch (InvokerException e) {
			MYLOGGER.log(
					Level.WARNING,
					"ifconfig command failed. Attempting to parse its stdout...",
					e);

			// Same recovery rule as the single-component ifconfig: parse the failed command's
			// stdout if the exception carries it non-empty, else rethrow.
			cmdResult = e.getFailedFRestult();
			if (cmdResult == null) {
				MYLOGGER.log(Level.SEVERE,
						"*** Unable to retrieve failed result from exception ***");
				throw e;
			} else if (cmdResult.getStdout() == null
					|| cmdResult.getStdout().isEmpty()) {
				MYLOGGER.log(Level.SEVERE,
						"*** Unable to retrieve stdout of failed command from exception ***");
				throw e;
			}
		}

		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.getStdout()));

		NetworkSpec netSpec = new NetworkSpec(type, bayNumber, "", reader);

		MYLOGGER.log(Level.FINEST, netSpec.toString());
		MYLOGGER.log(Level.FINE, "Exiting");
		return netSpec;
	}

	/**
	 * This method returns general information for a chassis component
	 * 
	 * @param type
	 *            the type of component
	 * @param bayNumber
	 *            the bay number
	 * @return general component information encapsulated in an infospec object
	 * @throws InvokerException
	 */
	public InfoSpec info(FlexCompType type, int bayNumber)
			throws InvokerException {
		MYLOGGER.log(Level.FINE, "Entering" + Arrays.asList(type, bayNumber));
		DDFResult cmdResult = null;

		if (type == null) {
			throw new InvokerException("*** null type parameter! ***");
		}

		// The info command uses the same single-component target format as ifconfig.
		String[] cmd = { "info",
				"-T", type.getValue() + "["
						+ bayNumber + "]" };

		try {
			cmdResult = mClient.invokeCommand(cmd,
					DDFCache.getMediumTimeout());
			MYLOGGER.info("command returned: "
					+ (cmdResult.getStdout() == null ? "" : cmdResult
							.getStdout()));
		} catch (InvokerException e) {
			MYLOGGER.log(
					Level.WARNING,
					"info command failed. Attempting to parse its stdout...",
					e);

			// A failed info command is still parsed when the exception carries a result with
			// non-empty stdout; with no result or no output the exception is rethrown.
			cmdResult = e.getFailedFRestult();
			if (cmdResult == null) {
				MYLOGGER.log(Level.SEVERE,
						"*** Unable to retrieve failed result from exception ***");
				throw e;
			} else if (cmdResult.getStdout() == null
					|| cmdResult.getStdout().isEmpty()) {
				MYLOGGER.log(Level.SEVERE,
						"*** Unable to retrieve stdout of failed command from exception ***");
				throw e;
			}
		}

		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.getStdout()));

		// InfoSpec reads the model and serial from the reader and derives the management
		// controller type from the model.
		InfoSpec infoSpec = new InfoSpec(type, bayNumber, "", reader);

		MYLOGGER.log(Level.FINEST, infoSpec.toString());
		MYLOGGER.log(Level.FINE, "Exiting");
		return infoSpec;
	}

	/**
	 * This method returns general information for a chassis subcomponent
	 * 
	 * @param type
	 *            the type the chassis
	 * @param bayNumber
	 *            the bay number
	 * @param subType
	 *            the type of the subcomponent
	 * @param subBayNumber
	 *            the bay number
	 * @return general component information encapsulated in an infospec object
	 * @throws InvokerException
	 */
	public InfoSpec info(FlexCompType type, int bayNumber, FlexCompType subType,
			int subBayNumber) throws InvokerException {
		MYLOGGER.log(Level.FINE, "Entering" + Arrays.asList(type, bayNumber));
		DDFResult cmdResult = null;

		if ((type == null) || (subType == null)) {
			throw new InvokerException("*** null type parameter! ***");
		}

		// The target is the chassis part and the subcomponent part joined by a colon, as in the
		// subcomponent ifconfig.
		String[] cmd = { "info",
				"-T",
				type.getValue() + "["
						+ bayNumber + "]" + ":"
						+ subType.getValue() + "[" + subBayNumber + "]" };

		try {
			cmdResult = mClient.invokeCommand(cmd,
					DDFCache.getMediumTimeout());
			MYLOGGER.info("command returned: "
					+ (cmdResult.getStdout() == null ? "" : cmdResult
							.getStdout()));
		} catch (InvokerException e) {
			MYLOGGER.log(
					Level.WARNING,
					"info command failed. Attempting to parse its stdout...",
					e);

			// Same recovery rule as the other info overload.
			cmdResult = e.getFailedFRestult();
			if (cmdResult == null) {
				MYLOGGER.log(Level.SEVERE,
						"*** Unable to retrieve failed result from exception ***");
				throw e;
			} else if (cmdResult.getStdout() == null
					|| cmdResult.getStdout().isEmpty()) {
				MYLOGGER.log(Level.SEVERE,
						"*** Unable to retrieve stdout of failed command from exception ***");
				throw e;
			}
		}

		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.getStdout()));

		InfoSpec infoSpec = new InfoSpec(type, bayNumber, "", reader);

		MYLOGGER.log(Level.FINEST, infoSpec.toString());
		MYLOGGER.log(Level.FINE, "Exiting");
		return infoSpec;
	}

	/**
	 * This method issues a ping to a chassis component using its given IP
	 * address
	 * 
	 * @param type
	 *            the type of chassis
	 * @param bayNumber
	 *            the bay number of the component
	 * @param ipaddress
	 *            the IP address of the component
	 * @return the result of the ping command
	 * @throws InvokerException
	 */
	public DDFResult ping(FlexCompType type, int bayNumber, String ipaddress) throws InvokerException {
		MYLOGGER.log(Level.FINE, "Entering" + Arrays.asList(type, bayNumber, ipaddress));
		DDFResult cmdResult = null;

		if (type == null) {
			throw new InvokerException("*** null type parameter! ***");
		}

		// The -i option and address come before the -T target; ipaddress goes into the array
		// without any check.
		String[] cmd = { "ping",
				"-i", ipaddress,
				"-T",
				type.getValue() + "[" + bayNumber + "]" };

		try {
			cmdResult = mClient.invokeCommand(cmd,
					DDFCache.getMediumTimeout());
			MYLOGGER.info("command returned: "
					+ (cmdResult.getStdout() == null ? "" : cmdResult
							.getStdout()));

			BufferedReader reader = new BufferedReader(new StringReader(
					cmdResult.getStdout()));

			// The command's own result is replaced by the fresh DDFResult from parsePingCmd.
			// Callers therefore learn only whether a reply line appeared, not the command's stdout
			// or return code.
			cmdResult = parsePingCmd(reader);
		} catch (InvokerException e) {
			// A failed ping is handled more leniently than the other commands. It is rethrown only
			// when the exception carries no result. Null stdout is read as "", which gives a
			// result marked ERROR_UNMATCHED instead of an exception.
			cmdResult = e.getFailedFRestult();
			if (cmdResult == null) {
				MYLOGGER.log(Level.SEVERE,
						"*** Unable to retrieve DDFResult from InvokerException ***",
						e);
				throw e;
			}
			MYLOGGER.info("command returned: "
					+ (cmdResult.getStdout() == null ? "" : cmdResult
							.getStdout()));

			BufferedReader reader = new BufferedReader(new StringReader(
					cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));

			cmdResult = parsePingCmd(reader);
		}

		MYLOGGER.log(Level.FINEST, cmdResult.toString());
		MYLOGGER.log(Level.FINE, "Exiting", cmdResult);
		return cmdResult;
	}

	/**
	 * run ports command against the CMM and populate an array with the network
	 * port info it return
	 * 
	 * @param type
	 *            the type of component
	 * @param bayNumber
	 *            the bay number of the component
	 * @return the available network ports of the CMM
	 * @throws InvokerException
	 */
	public PortsSpec ports(FlexCompType type, int bayNumber) throws InvokerException {
		MYLOGGER.log(Level.FINE, "Entering" + Arrays.asList(type, bayNumber));
		DDFResult cmdResult = null;

		if (type == null) {
			throw new InvokerException("*** null type parameter! ***");
		}

		String[] cmd = { "ports",
				"-T",
				type.getValue() + "["
						+ bayNumber + "]" };

		try {
			cmdResult = mClient.invokeCommand(cmd,
					DDFCache.getMediumTimeout());
			MYLOGGER.info("command returned: "
					+ (cmdResult.getStdout() == null ? "" : cmdResult
							.getStdout()));
		} catch (InvokerException e) {
			MYLOGGER.log(
					Level.WARNING,
					"ports command failed. Attempting to parse its stdout...",
					e);

			// A failed ports command is still parsed when the exception carries non-empty stdout;
			// otherwise the original exception is rethrown.
			cmdResult = e.getFailedFRestult();
			if (cmdResult == null) {
				MYLOGGER.log(Level.SEVERE,
						"*** Unable to retrieve failed result from exception ***");
				throw e;
			} else if (cmdResult.getStdout() == null
					|| cmdResult.getStdout().isEmpty()) {
				MYLOGGER.log(Level.SEVERE,
						"*** Unable to retrieve stdout of failed command from exception ***");
				throw e;
			}
		}

		BufferedReader reader = new BufferedReader(new StringReader(
				cmdResult.getStdout()));

		// PortsSpec receives only the reader, so the returned spec is built from the output alone
		// and is not given type or bayNumber.
		PortsSpec spec = new PortsSpec(reader);
		MYLOGGER.log(Level.FINEST, spec.toString());
		MYLOGGER.log(Level.FINE, "Exiting");
		return spec;
	}

	/**
	 * run sddump command against a blade; only blades are accepted
	 * 
	 * @param type
	 *            the type of component, must be BLADE
	 * @param bayNumber
	 *            the bay number of the blade
	 * @throws InvokerException
	 */
	public void sddump(FlexCompType type, int bayNumber) throws InvokerException {
		MYLOGGER.log(Level.FINE, "Entering" + Arrays.asList(type, bayNumber));
		if (type == null) {
			throw new InvokerException("*** null type parameter! ***");
		}
		// Only BLADE passes; every other type is rejected before any command is sent.
		if (type != FlexCompType.BLADE) {
			throw new InvokerException("*** Wrong type parameter for sddump: "
					+ type.getValue() + " ***");
		}

		String[] cmd = { "sddump",
				"-init", "sp",
				"-T",
				type.getValue() + "["
						+ bayNumber + "]" };

		// No recovery path here: a failure reaches the caller directly, and successful output is
		// only logged, never parsed or returned.
		DDFResult cmdResult = mClient.invokeCommand(cmd,
				DDFCache.getMediumTimeout());
		MYLOGGER.info("command returned: "
				+ (cmdResult.getStdout() == null ? "" : cmdResult.getStdout()));
		MYLOGGER.log(Level.FINE, "Exiting");
	}

	/**
	 * returns a result as soon as a reply line is found; otherwise the result
	 * carries return code -1
	 */
	private DDFResult parsePingCmd(BufferedReader reader) throws InvokerException {
		String line;

		// The result keeps its default return code when a reply line is found; it is returned at
		// the first such line and the remaining lines are never read.
		DDFResult result = new DDFResult();

		try {
			while ((line = reader.readLine()) != null) {

				// The pattern must match the whole line and lines are not trimmed. "Reply from
				// host: bytes=32 time=1ms TTL=64" matches, while the same text with leading
				// spaces, or "Request timed out.", does not.
				String patternToMatch = "Reply from .* bytes=.* time=.*";

				try {
					Pattern ipPattern = Pattern.compile(patternToMatch);

					Matcher matcher = ipPattern.matcher(line);

					if (matcher.matches()) {
						return result;
					}

				} catch (NumberFormatException e) {
					MYLOGGER.log(Level.SEVERE,
							"*** Error in parsing line: \"" + line + "\" ***", e);
					throw new InvokerException(e);
				} catch (PatternSyntaxException e) {
					MYLOGGER.log(Level.SEVERE,
							"*** Error in parsing line: \"" + line + "\" ***", e);
					throw new InvokerException(e);
				} catch (IllegalStateException e) {
					MYLOGGER.log(Level.SEVERE,
							"*** Error in parsing line: \"" + line + "\" ***", e);
					throw new InvokerException(e);
				} catch (IndexOutOfBoundsException e) {
					MYLOGGER.log(Level.SEVERE,
							"*** Error in parsing line: \"" + line + "\" ***", e);
					throw new InvokerException(e);
				}
			}
		} catch (IOException e1) {
			throw new InvokerException(
					"*** Error occurred when reading from BufferedReader ***",
					e1);
		}
		// Reached when no line matched, which also covers empty output.
		result.setReturnCode(DDFResult.ERROR_UNMATCHED);

		return result;
	}

	/**
	 * Reads the list output one line at a time and adds a RootSpec for each line that names a
	 * known component, keeping output order. Lines that name no known component are skipped.
	 */
	private RootSpec[] parseListCmd(BufferedReader reader) throws InvokerException {
		String line;

		List<RootSpec> list = new ArrayList<RootSpec>();

		try {
			while ((line = reader.readLine()) != null) {
				// Trimming removes surrounding whitespace, which the patterns' leading and
				// trailing .* would accept anyway.
				line = line.trim();

				try {
					String patternToMatch;
					Pattern ipPattern;
					Matcher matcher;
					String bayNumber;

					// The checks run in order and the first substring found decides the type, so a
					// line naming more than one kind of component is classified by the earliest
					// branch.
					if (line.indexOf("bladeenclosure[") >= 0) {
						patternToMatch = ".*bladeenclosure\\[([\\d]+)\\].*";
						ipPattern = Pattern.compile(patternToMatch);

						matcher = ipPattern.matcher(line);

						// A line holding the marker but no digits in the brackets, such as
						// "blade[]", raises an InvokerException. That type is not among the
						// catches below, so it propagates without the SEVERE log.
						if (!(matcher.matches())) {
							throw new InvokerException("no match on pattern \""
									+ patternToMatch + "\" for line " + "\"" + line
									+ "\"");
						}

						// For "bladeenclosure[4] ..." the group is "4", giving bay 4. A digit run
						// beyond int range makes Integer.parseInt throw NumberFormatException,
						// which is wrapped below.
						bayNumber = matcher.group(1).trim();
						list.add(new RootSpec(FlexCompType.BLADEENCLOSURE,
								Integer.parseInt(bayNumber), null));
					} else if (line.indexOf("blade[") >= 0) {
						patternToMatch = ".*blade\\[([\\d]+)\\].*";
						ipPattern = Pattern.compile(patternToMatch);

						matcher = ipPattern.matcher(line);

						if (!(matcher.matches())) {
							throw new InvokerException("no match on pattern \""
									+ patternToMatch + "\" for line " + "\"" + line
									+ "\"");
						}

						bayNumber = matcher.group(1).trim();
						list.add(new RootSpec(FlexCompType.BLADE,
								Integer.parseInt(bayNumber), null));
					} else if (line.indexOf("switch[") >= 0) {
						patternToMatch = ".*switch\\[([\\d]+)\\].*";
						ipPattern = Pattern.compile(patternToMatch);

						matcher = ipPattern.matcher(line);

						if (!(matcher.matches())) {
							throw new InvokerException("no match on pattern \""
									+ patternToMatch + "\" for line " + "\"" + line
									+ "\"");
						}

						bayNumber = matcher.group(1).trim();
						list.add(new RootSpec(FlexCompType.SWITCH,
								Integer.parseInt(bayNumber), null));
					} else if (line.indexOf("mm[") >= 0) {
						// CMM lines must also contain primary or standby after the bracket; a line
						// with "mm[" but neither word throws an InvokerException.
						patternToMatch = ".*mm\\[([\\d]+)\\].*(primary|standby).*";
						ipPattern = Pattern.compile(patternToMatch);

						matcher = ipPattern.matcher(line);

						if (!(matcher.matches())) {
							throw new InvokerException("no match on pattern \""
									+ patternToMatch + "\" for line " + "\"" + line
									+ "\"");
						}

						bayNumber = matcher.group(1).trim();
						// The greedy .* before the group means the last occurrence of primary or
						// standby on the line is used. "mm[2] standby" gives bay 2 with primary
						// false.
						boolean primary = matcher.group(2).trim().equals("primary");

						list.add(new RootSpec(FlexCompType.CMM,
								Integer.parseInt(bayNumber), null, primary));
					}

				} catch (NumberFormatException e) {
					// These catches log the offending line and wrap runtime parsing failures, such
					// as an out-of-range bay number, in an InvokerException, stopping the whole
					// parse.
					MYLOGGER.log(Level.SEVERE,
							"*** Error in parsing line: \"" + line + "\" ***", e);
					throw new InvokerException(e);
				} catch (PatternSyntaxException e) {
					MYLOGGER.log(Level.SEVERE,
							"*** Error in parsing line: \"" + line + "\" ***", e);
					throw new InvokerException(e);
				} catch (IllegalStateException e) {
					MYLOGGER.log(Level.SEVERE,
							"*** Error in parsing line: \"" + line + "\" ***", e);
					throw new InvokerException(e);
				} catch (IndexOutOfBoundsException e) {
					MYLOGGER.log(Level.SEVERE,
							"*** Error in parsing line: \"" + line + "\" ***", e);
					throw new InvokerException(e);
				}
			}
		} catch (IOException e1) {
			throw new InvokerException(
					"*** Error occurred when reading from BufferedReader ***",
					e1);
		}

		MYLOGGER.info("Parsed spec: " + list);

		return list.toArray(new RootSpec[0]);
	}

}
