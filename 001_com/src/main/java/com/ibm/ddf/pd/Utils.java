package com.ibm.ddf.pd;

import com.ibm.ddf.invokers.IExternalInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Maps the DS and endpoint OS types to script and exec folders and extensions. AIX shares the
 * Linux folders on the target side but keeps its own source folder and the .ksh extension.
 */
public class Utils {
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	public static final String DDF_LINUX_SCRIPTS_DIR = DDFConstants.DDF_PD_FOLDER + File.separator + "scripts"
			+ File.separator + "Linux" + File.separator;
	private static final String DDF_WINDOWS_SCRIPTS_DIR = DDFConstants.DDF_PD_FOLDER + File.separator + "scripts"
			+ File.separator + "Windows" + File.separator;
	private static final String DDF_AIX_SCRIPTS_DIR = DDFConstants.DDF_PD_FOLDER + File.separator + "scripts"
			+ File.separator + "AIX" + File.separator;
	public static final String DDF_EXEC_DIR = DDFConstants.DDF_PD_FOLDER + File.separator + "exec" + File.separator;

	/**
	 * Target folders on the DS or endpoint. The copy methods, getScriptToDSPath,
	 * getRemoteScriptsPath and the exec path getters all build paths from these, so a change here
	 * must fit every one of them.
	 */
	public static final String LINUX_SCRIPTS_DIR = "/tmp/ddf/pd/scripts/";
	private static final String WINDOWS_SCRIPTS_DIR = "C:\\temp\\ddf\\pd\\scripts\\\\";
	public static final String LINUX_EXEC_DIR = "/tmp/ddf/pd/exec/";
	private static final String WINDOWS_EXEC_DIR = "C:\\temp\\ddf\\pd\\exec\\\\";

	private static final String BASH_EXTENSION = ".sh";
	private static final String BAT_EXTENSION = ".bat";
	private static final String KORN_EXTENSION = ".ksh";

	/**
	 * copy a jar file, from the <System Ref Ops> directory, to the <System Director> machine
	 * 
	 * This would be use for the execution of a remotely run Java program on the managed endpoint / target system.
	 * 
	 * @param jarName
	 *            Name of the .jar file within the System Ref Ops folder from which to copy the file to te <System Director> machine
	 * @param extInvoker
	 *            the external invoker to perform the copy
	 * 
	 * @return The installed to location ( ie the source location on the <System Director> machine) since the path differs between Windows and Linux.
	 * 
	 */
	public static String copyJarToDS(String jarName, IExternalInvoker extInvoker) throws InvokerException {
		// The target folder follows the cached DS OS type. An unrecognized type throws before any
		// transfer is attempted.
		DDFConstants.OS_TYPES osType = DDFCache.getSystemDirectorOsType();
		String targetPath;

		switch (osType) {
		case WINDOWS:
			targetPath = Utils.WINDOWS_EXEC_DIR;
			break;
		case LINUX:
			targetPath = Utils.LINUX_EXEC_DIR;
			break;
		case AIX:
			targetPath = Utils.LINUX_EXEC_DIR;
			break;
		default:
			throw new IllegalArgumentException("*** Illegal OSType: " + osType + " ***");
		}

		// The jar name is passed through unchanged; no extension is added.
		extInvoker.transferFile(DDF_EXEC_DIR, jarName, targetPath, true, false);
		// Only the folder is returned, so callers append the jar name themselves, e.g.
		// "/tmp/ddf/pd/exec/" + "ssh.jar".
		return targetPath;
	}

	/**
	 * copy a script file, from the <System Ref Ops> directory, to the <System Director> machine
	 * 
	 * This would be used for the execution of a remotely run script on the managed endpoint / target system.
	 * 
	 * @param scriptName
	 *            Name of the script ( without the extension ) within the System Ref Ops folder from which to copy the script to te <System Director> machine
	 * @param extInvoker
	 *            the external invoker to perform the copy
	 * 
	 * @return The full path of the installed script on the <System Director> machine, since the path differs between Windows and Linux.
	 * 
	 */
	public static String copyScriptToDS(String scriptName, IExternalInvoker extInvoker) throws InvokerException {
		DDFConstants.OS_TYPES osType = DDFCache.getSystemDirectorOsType();
		String sourcePath, targetPath;
		String extention;

		switch (osType) {
		case WINDOWS:
			sourcePath = DDF_WINDOWS_SCRIPTS_DIR;
			targetPath = Utils.WINDOWS_SCRIPTS_DIR;
			extention = Utils.BAT_EXTENSION;
			break;
		case LINUX:
			sourcePath = DDF_LINUX_SCRIPTS_DIR;
			targetPath = Utils.LINUX_SCRIPTS_DIR;
			extention = Utils.BASH_EXTENSION;
			break;
		case AIX:
			sourcePath = DDF_AIX_SCRIPTS_DIR;
			targetPath = Utils.LINUX_SCRIPTS_DIR;
			extention = Utils.KORN_EXTENSION;
			break;
		default:
			throw new IllegalArgumentException("*** Illegal OSType: " + osType + " ***");
		}

		// scriptName carries no extension; the one matching the DS OS is appended here.
		extInvoker.transferFile(sourcePath, scriptName + extention, targetPath, false, true);
		// For example, "remoteexec" on an AIX DS gives "/tmp/ddf/pd/scripts/remoteexec.ksh". This
		// must stay equal to getScriptToDSPath for the same name.
		return targetPath + scriptName + extention;
	}

	/**
	 * Performs a simple file copy from System Ref Ops folder to the DS
	 * 
	 * @param fileName
	 * 	   Name of the file in the System Ref Ops folder 
	 * @param extInvoker
	 * 	   The external invoker to perform the copy
	 * @param endpointOSType
	 *     The Operating system type of the target endpoint
	 * @return
	 * 		the target folder of the copied file on the DS
	 * @throws InvokerException
	 * @throws IllegalArgumentException
	 */
	public static String simpleCopyFile(String fileName, IExternalInvoker extInvoker, String endpointOSType)
			throws InvokerException, IllegalArgumentException {
		// first, figure out the source folder (based on endpoint target OS type)
		DDFConstants.OS_TYPES os = DDFConstants.OS_TYPES.valueOf(endpointOSType.toUpperCase());
		// The source folder is chosen by the endpoint OS and the target folder by the DS OS, so
		// the two can belong to different platforms.
		DDFConstants.OS_TYPES dsOSType = DDFCache.getSystemDirectorOsType();
		String sourceFolder = null;
		switch (os) {
		case WINDOWS:
			sourceFolder = DDF_WINDOWS_SCRIPTS_DIR;
			break;
		case LINUX:
			sourceFolder = DDF_LINUX_SCRIPTS_DIR;
			break;
		case AIX:
			sourceFolder = DDF_AIX_SCRIPTS_DIR;
			break;
		default: 
			throw new IllegalArgumentException("*** Illegal endpoint OS type: " + os + " ***");
		}
		
		// next, figure out target folder (based on DS OS type)
		String targetPath = null;
		switch (dsOSType) {
		case WINDOWS:
			targetPath = Utils.WINDOWS_SCRIPTS_DIR;
			break;
		case LINUX:
			targetPath = Utils.LINUX_SCRIPTS_DIR;
			break;
		case AIX:
			targetPath = Utils.LINUX_SCRIPTS_DIR;
			break;
		default: 
			throw new IllegalArgumentException("*** Illegal DS OS type: " + os + " ***");
		}
		
		// now do the actual copy
		extInvoker.transferFile(sourceFolder, fileName, targetPath, true, false);
		// Only the target folder is returned; fileName is copied as given, with no extension
		// added.
		return targetPath;
	}
 	
	/**
	 * returns the General Log directory path, based on the Operating system type of the DS
	 * 
	 * @return the General Log directory path, or null if the OS type is not recognized
	 */
	public static String getDSLogDir() {
		String path = null;
		DDFConstants.OS_TYPES osType = DDFCache.getSystemDirectorOsType();
		// ds.path is read from the user preferences on every call.
		String dsPath = DDFCache.getUserPrefsProps().getProperty("ds.path");

		switch (osType) {
		case WINDOWS:
			path = dsPath + "\\lwi\\logs";
			break;
		case LINUX:
		case AIX:
			path = dsPath + "/lwi/logs";
			break;
		// Unlike the other lookups, this one logs an unknown type and returns null instead of
		// throwing.
		default:
			MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + osType);
		}

		return path;
	}

	/**
	 * appends the appropriate file extension to the file name based on the Operating system type of the endpoint
	 * 
	 * @param remoteScriptName
	 *            - the file name to append the OS-specific filename extension to
	 * 
	 * @param endpointOSType
	 *            - the Operating system type of the endpoint
	 * 
	 * @return the file name with the OS-specific extension
	 */
	public static String getFullScriptName(String remoteScriptName, String endpointOSType) throws IllegalArgumentException {
		// Upper-casing makes the match case-insensitive, so "linux" maps to LINUX. A name outside
		// the enum makes valueOf throw IllegalArgumentException, and a null name gives
		// NullPointerException.
		DDFConstants.OS_TYPES os = DDFConstants.OS_TYPES.valueOf(endpointOSType.toUpperCase());

		switch (os) {
		case WINDOWS:
			return remoteScriptName + BAT_EXTENSION;
		case LINUX:
			return remoteScriptName + BASH_EXTENSION;
		case AIX:
			return remoteScriptName + KORN_EXTENSION;
		default:
			MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + os);
			throw new IllegalArgumentException(endpointOSType);
		}
	}

	/**
	 * get the full path to the script, as present on the DS, to be executed by the remote executor
	 * 
	 * @param scriptName
	 *            name of the script file to be executed
	 * 
	 * @return the full path to the script, as present on the DS, to be executed by the remote executor
	 */
	public static String getScriptToDSPath(String scriptName) {
		DDFConstants.OS_TYPES osType = DDFCache.getSystemDirectorOsType();
		String targetPath, extention;

		switch (osType) {
		case WINDOWS:
			targetPath = Utils.WINDOWS_SCRIPTS_DIR;
			extention = Utils.BAT_EXTENSION;
			break;
		case LINUX:
			targetPath = Utils.LINUX_SCRIPTS_DIR;
			extention = Utils.BASH_EXTENSION;
			break;
		case AIX:
			targetPath = Utils.LINUX_SCRIPTS_DIR;
			extention = Utils.KORN_EXTENSION;
			break;
		default:
			throw new IllegalArgumentException("*** Illegal OSType: " + osType + " ***");
		}

		// This only computes the path that copyScriptToDS produces for the same name. It does not
		// check that the file was copied.
		return targetPath + scriptName + extention;
	}

	/**
	 * returns the remote scripts installation path based on the OS Type of the machine on which the script is to be installed
	 * 
	 * @param remoteOSType
	 *            the Operation system type of the remote (endpoint) machine
	 * 
	 * @return the remote scripts installation path based on the OS Type of the machine on which the script is to be installed
	 */
	public static String getRemoteScriptsPath(String remoteOSType) throws IllegalArgumentException {
		// Same case-insensitive parsing as getFullScriptName. LINUX and AIX share one folder.
		DDFConstants.OS_TYPES os = DDFConstants.OS_TYPES.valueOf(remoteOSType.toUpperCase());

		switch (os) {
		case WINDOWS:
			return Utils.WINDOWS_SCRIPTS_DIR;
		case LINUX:
		case AIX:
			return Utils.LINUX_SCRIPTS_DIR;
		default:
			MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + os);
			throw new IllegalArgumentException(remoteOSType);
		}
	}

	/**
	 * returns the DS executables install location, based on the Operating system type of the DS
	 * 
	 * @return the DS executables install location
	 */
	public static String getDSExecPath() {
		DDFConstants.OS_TYPES os = DDFCache.getSystemDirectorOsType();

		switch (os) {
		case WINDOWS:
			return Utils.WINDOWS_EXEC_DIR;
		case LINUX:
		case AIX:
			return Utils.LINUX_EXEC_DIR;
		default:
			MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + os);
			throw new IllegalArgumentException(os.toString());
		}
	}

	/**
	 * returns the executables install location, based on the Operating system type of the remote machine (endpoint)
	 * 
	 * @param endpointOSType
	 *            the Operation system type of the remote (endpoint) machine
	 * 
	 * @return the executables install location, based on the Operating system type of the remote machine (endpoint)
	 */
	public static String getRemoteExecPath(String endpointOSType) throws IllegalArgumentException {
		// Endpoint exec folder. LINUX and AIX share one folder, as in getDSExecPath.
		DDFConstants.OS_TYPES os = DDFConstants.OS_TYPES.valueOf(endpointOSType.toUpperCase());

		switch (os) {
		case WINDOWS:
			return Utils.WINDOWS_EXEC_DIR;
		case LINUX:
		case AIX:
			return Utils.LINUX_EXEC_DIR;
		default:
			MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + os);
			throw new IllegalArgumentException(endpointOSType);
		}
	}

	/**
	 * gets string StateRecordProperty value from either a constant value, or the reference value
	 * 
	 * @param property
	 * @param referenceRetriever
	 * @return String StateRecordProperty value
	 */
	public static String getStateRecordProperty(StateRecordProperty property, IStateProperty referenceRetriever) {

		// A missing property yields "" rather than null.
		if (property == null)
			return "";

		String paramVal;

		// For rel properties, the simple value names another property. It is resolved once, and
		// the referenced property's simple value is returned as is, without being resolved again.
		if (StateRecordProperty.TYPE.rel.equals(property.getType())) {
			paramVal = property.getSimpleValue();

			StateRecordProperty prop = referenceRetriever.getReferenceProperty(paramVal);
			// An unresolved reference also yields "".
			if (prop == null)
				return "";

			paramVal = prop.getSimpleValue();
		}

		else {
			paramVal = property.getSimpleValue();
		}

		return paramVal;
	}

	/**
	 * gets the remoteexec_RC return variable value
	 * 
	 * @param result
	 * @param referenceRetriever
	 * 
	 * @return the remoteexec_RC return variable value
	 */
	public static String getRemoteExecRC(DDFResult_PD result, IStateProperty referenceRetriever) {
		// Stays null when there is no result or no remoteexec_RC variable. It is "" when that
		// variable refers to a property that cannot be found.
		String rcVal = null;

		if (result != null) {
			StateRecordProperty execRC = result.getReturnVariable("remoteexec_RC");
			if (execRC != null) {
				rcVal = Utils.getStateRecordProperty(execRC, referenceRetriever);
			}
		}

		return rcVal;
	}
	/**
	 * Gets the property values for a property of the form: 
	 * 		argN_key, argN_val
	 * and builds a string of the form: "argname=argval [argname=argval ...]"
	 * 
	 * @param state
	 * @param referenceRetriever
	 * @return a String of the form: "argname=argval [argname=argval ...]"
	 */
	public static String getCommandArgs (StateRecord state, IStateProperty referenceRetriever)
	{
		
		StringBuffer sb = new StringBuffer ("");
		String arg_key;
		String arg_val;
		
		// Keys are numbered from 1 and must be contiguous. Enumeration stops at the first missing
		// or empty key, so arg1 and arg3 without arg2 yields only arg1.
		int i = 1;
		do {
			arg_key = Utils.getStateRecordProperty(state.getProperty("arg" + i + "_key"), referenceRetriever);
			if (null != arg_key && !arg_key.isEmpty())
			{
				// A missing value becomes "", giving "key=".
				arg_val = Utils.getStateRecordProperty(state.getProperty("arg" + i + "_val"), referenceRetriever);
				// For example, arg1 host/a and arg2 port/22 build "host=a port=22 " before
				// trimming.
				sb.append(arg_key + "=" + arg_val + " ");
				i++;
			}
			else {
				// finished enumerating all 'key' pairs
				break;
			}
		} while (true);
		
		// Drops the trailing separator. The result is "" when arg1_key is absent.
		if (sb.length() > 0 && sb.charAt(sb.length() - 1) == ' ')
			sb.deleteCharAt(sb.length() - 1);
		return sb.toString();
	}

}
