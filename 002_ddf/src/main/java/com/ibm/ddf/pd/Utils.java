package com.ibm.ddf.pd;

import com.ibm.ddf.invokers.IExternalInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class with static methods: to be used by PD functions.
 */
@Copyright(value = "\n\n"
    + "Licensed Materials - Property of Examplesoft\n\n"
    + "(C) Copyright Examplesoft Inc. 2013 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with\n"
    + "Examplesoft Inc.\n\n\n")
public class Utils {

    /** Logger */
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    
    /**
     * Script sources are kept per OS under the PD folder. AIX has its own source folder, but its
     * target folders are shared with Linux.
     */
    public static final String DDF_LINUX_SCRIPTS_DIR = DDFConstants.DDF_PD_FOLDER + File.separator + "scripts" + File.separator + "Linux" + File.separator;
    private static final String DDF_WINDOWS_SCRIPTS_DIR = DDFConstants.DDF_PD_FOLDER + File.separator + "scripts" + File.separator + "Windows" + File.separator;
    private static final String DDF_AIX_SCRIPTS_DIR = DDFConstants.DDF_PD_FOLDER + File.separator + "scripts" + File.separator + "AIX" + File.separator;
    public static final String DDF_EXEC_DIR = DDFConstants.DDF_PD_FOLDER + File.separator + "exec" + File.separator;
    /**
     * Target folders on the Director Server or endpoint. The other get/copy methods build full
     * paths by appending a file name directly, so each value must end with a separator.
     */
    public static final String LINUX_SCRIPTS_DIR = "/tmp/ddf/pd/scripts/";
    private static final String WINDOWS_SCRIPTS_DIR = "C:\\temp\\ddf\\pd\\scripts\\\\";
    public static final String LINUX_EXEC_DIR = "/tmp/ddf/pd/exec/";
    private static final String WINDOWS_EXEC_DIR = "C:\\temp\\ddf\\pd\\exec\\\\";
    private static final String BASH_EXTENSION = ".sh";
    private static final String BAT_EXTENSION = ".bat";
    private static final String KORN_EXTENSION = ".ksh";
    
    
    /**
     * Copies .jar file from local directory to VM hypervisor
     * @param jarName
     * @param extInvoker
     * @return The path where the file is located in the hypervisor.
     * @throws InvokerException
     */
    public static String copyJarToDS(String jarName, IExternalInvoker extInvoker) throws InvokerException {
        
        // The target depends on the Director Server OS, not the endpoint OS. A null OS type makes
        // the switch throw NullPointerException.
        final DDFConstants.OS_TYPES osType = DDFCache.getSystemDirectorOsType();
        String targetPath = null;
        String sourcePath = DDF_EXEC_DIR;
        
        switch(osType) {
            case WINDOWS:
                targetPath = WINDOWS_EXEC_DIR;
                break;
                
            case LINUX:
                targetPath = LINUX_EXEC_DIR;
                break;
                
            // AIX uses the same exec folder as Linux.
            case AIX:
                targetPath = LINUX_EXEC_DIR;
                break;
                
            default:
                throw new IllegalArgumentException("*** Illegal OSType: " + osType + " ***");
        }
        
        extInvoker.transferFile(sourcePath, jarName, targetPath, true, false);
        // Only the folder is returned, not folder plus jar name. This differs from copyScriptToDS.
        return targetPath;
    }
    
    /**
     * Copies script file from local directory to VM hypervisor
     * @param scriptName
     * @param extInvoker
     * @return The path where the file is located in the hypervisor.
     * @throws InvokerException
     */
    public static String copyScriptToDS(String scriptName, IExternalInvoker extInvoker) throws InvokerException {
        
        // The OS picks three things together: source folder, target folder and extension. For
        // example, LINUX with "foo" transfers "foo.sh" and returns "/tmp/ddf/pd/scripts/foo.sh".
        final DDFConstants.OS_TYPES osType = DDFCache.getSystemDirectorOsType();
        String targetPath = null;
        String sourcePath = null;
        String extention = null;
        
        switch(osType) {
            case WINDOWS:
                sourcePath = DDF_WINDOWS_SCRIPTS_DIR;
                targetPath = WINDOWS_SCRIPTS_DIR;
                extention = BAT_EXTENSION;
                break;
                
            case LINUX:
                sourcePath = DDF_LINUX_SCRIPTS_DIR;
                targetPath = LINUX_SCRIPTS_DIR;
                extention = BASH_EXTENSION;
                break;
                
            case AIX:
                sourcePath = DDF_AIX_SCRIPTS_DIR;
                targetPath = LINUX_SCRIPTS_DIR;
                extention = KORN_EXTENSION;
                break;
                
            default:
                throw new IllegalArgumentException("*** Illegal OSType: " + osType + " ***");
        }
        
        // The caller passes the bare script name. The extension is always added here, so callers
        // must not add it themselves.
        extInvoker.transferFile(sourcePath, scriptName + extention, targetPath, false, true);
        return targetPath + scriptName + extention;
    }
    
    /**
     * Copies file from local directory to VM hypervisor
     * @param fileName
     * @param extInvoker
     * @param endpointOSType
     * @return The path where the file is located in the hypervisor.
     * @throws InvokerException
     * @throws IllegalArgumentException
     */
    public static String simpleCopyFile(String fileName, IExternalInvoker extInvoker, String endpointOSType) throws InvokerException, IllegalArgumentException {
        // Matching is case-insensitive because of toUpperCase, e.g. "linux" works. An unknown name
        // throws IllegalArgumentException from valueOf before the switch, and a null name throws
        // NullPointerException.
        final DDFConstants.OS_TYPES os = DDFConstants.OS_TYPES.valueOf(endpointOSType.toUpperCase());
        final DDFConstants.OS_TYPES dsOSType = DDFCache.getSystemDirectorOsType();
        String targetPath = null;
        String sourceFolder = null;
        
        //source folder: chosen by endpoint OS
        switch(os) {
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
                
        //target folder: chosen by Director Server OS
        switch(dsOSType) {
            case WINDOWS:
                targetPath = WINDOWS_SCRIPTS_DIR;
                break;
            case LINUX:
                targetPath = LINUX_SCRIPTS_DIR;
                break;
            case AIX:
                targetPath = LINUX_SCRIPTS_DIR;
                break;
            default:
                throw new IllegalArgumentException("*** Illegal DS OS type: " + os + " ***");
        }
        // The file name is used as given; no extension is added here.
        extInvoker.transferFile(sourceFolder, fileName, targetPath, true, false);
        return targetPath;
    }
    
    /**
     * Returns Director Server log directory based on hypervisor OS
     * @return directory name
     */
    public static String getDSLogDir() {
        String path = null;
        final DDFConstants.OS_TYPES osType = DDFCache.getSystemDirectorOsType();
        // With WINDOWS and a ds.path of "D:\x", the result is "\"D:\x\lwi\logs\"", quotes
        // included. The other OSes return the path without quotes.
        final String dsPath = DDFCache.getUserPrefsProps().getProperty("ds.path");
        
        switch (osType) {
            case WINDOWS:
                path = "\"" + dsPath + "\\lwi\\logs" + "\"";
                break;
            case LINUX:
            case AIX:
                path = dsPath  + "/lwi/logs";
                break;
            default:
                // An unrecognized OS only logs, so the method returns null rather than throwing.
                MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + osType);
        }
        return path;
    }
    
    /**
     * Returns Script name extension based on OS
     * @param remoteScriptName
     * @param endpointOSType
     * @return remoteScriptName plus extension
     * @throws IllegalArgumentException
     */
    public static String getFullScriptName(final String remoteScriptName,  final String endpointOSType) throws IllegalArgumentException {
        
        // Only the endpoint OS matters here. For example, "aix" with "run" gives "run.ksh".
        final DDFConstants.OS_TYPES os = DDFConstants.OS_TYPES.valueOf(endpointOSType.toUpperCase());
        
        switch(os) {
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
     * Returns the HV path to where the script file is located at
     * @param scriptName
     * @return path of the script file on the HV
     */
    public static String getScriptToDSPath(String scriptName) {
        
        // This must produce the same path that copyScriptToDS returns for the same name, so both
        // switches have to change together.
        final DDFConstants.OS_TYPES osType = DDFCache.getSystemDirectorOsType();
        String targetPath = null;
        String extention = null;
        
        switch(osType) {
            case WINDOWS:
                targetPath = WINDOWS_SCRIPTS_DIR;
                extention = BAT_EXTENSION;
                break;
                
            case LINUX:
                targetPath = LINUX_SCRIPTS_DIR;
                extention = BASH_EXTENSION;
                break;
                
            case AIX:
                targetPath = LINUX_SCRIPTS_DIR;
                extention = KORN_EXTENSION;
                break;
                
            default:
                throw new IllegalArgumentException("*** Illegal OSType: " + osType + " ***");
        }
        return targetPath + scriptName + extention;
    }
    
    /**
     * Gets the path to where the script file should be located in the endpoint server
     * @param remoteOSType
     * @return path to where the script file should reside
     * @throws IllegalArgumentException
     */
    public static String getRemoteScriptsPath(String remoteOSType) throws IllegalArgumentException{
        
        // The result is a folder only, chosen by the endpoint OS and not the Director Server OS.
        final DDFConstants.OS_TYPES os = DDFConstants.OS_TYPES.valueOf(remoteOSType.toUpperCase());
        
        switch(os) {
            case WINDOWS:
                return WINDOWS_SCRIPTS_DIR;
            case LINUX:
                return LINUX_SCRIPTS_DIR;
            case AIX:
                return LINUX_SCRIPTS_DIR;
            default:
                MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + os);
                throw new IllegalArgumentException(remoteOSType);
        }        
    }
    
    /**
     * Returns the exec path in the hypervisor
     * @return the exec path
     * @throws IllegalArgumentException
     */
    public static String getDSExecPath(){
        
        final DDFConstants.OS_TYPES os = DDFCache.getSystemDirectorOsType();
        
        switch(os) {
            case WINDOWS:
                return WINDOWS_EXEC_DIR;
            case LINUX:
            case AIX:
                return LINUX_EXEC_DIR;
            default:
                MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + os);
                throw new IllegalArgumentException(os.toString());
        }
    }
    
    /**
     * Returns the exec path in the endpoint server
     * @param endpointOSType
     * @return the exec path in the endpoint server
     * @throws IllegalArgumentException
     */
    public static String getRemoteExecPath(final String endpointOSType) throws IllegalArgumentException {
        
        final DDFConstants.OS_TYPES os = DDFConstants.OS_TYPES.valueOf(endpointOSType.toUpperCase());
        
        switch(os) {
            case WINDOWS:
                return WINDOWS_EXEC_DIR;
            case LINUX:
            case AIX:
                return LINUX_EXEC_DIR;
            default:
                MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + os);
                throw new IllegalArgumentException(endpointOSType);
        }
    }
    
    /**
     * Gets the value of the property. If the property's type is reference, returns the reference's value
     * @param property
     * @param referenceRetriever
     * @return the value of the property
     */
    public static String getStateRecordProperty(StateRecordProperty property, IStateProperty referenceRetriever) {
        // A missing property reads as "", never null, so callers can test with isEmpty.
        if (property == null)   return "";
        
        String paramVal;
        
        // Only one level of reference is followed. The referenced property's value is returned
        // as-is, even if that property is itself a reference.
        if (StateRecordProperty.TYPE.rel.equals(property.getType())) {
            // If the SRP is a reference, get the reference,
            // and use its string value as the property's value
            paramVal = property.getSimpleValue();
            // The reference is resolved only in this branch, so referenceRetriever must be
            // non-null only when a property has type rel.
            StateRecordProperty prop = referenceRetriever.getFlowProperty(paramVal);
            
            if (prop == null) {
                // A reference that resolves to nothing also reads as "".
                return "";
            }
            
            paramVal = prop.getSimpleValue();
        } else {
            paramVal = property.getSimpleValue();
        }
        return paramVal;
    }
    
    /**
     * Returns remoteexec_RC property
     * @param result the current result
     * @param referenceRetriever
     * @return remoteexec_RC property if exist, otherwise null
     */
    public static String getRemoteExecRC(DDFResult_PD result, IStateProperty referenceRetriever) {
        
        // Returns null when there is no result or no remoteexec_RC variable. An unresolved
        // reference gives "" instead.
        String rcVal = null;
        
        if (result != null){
            StateRecordProperty execRC = result.getReturnVariable("remoteexec_RC");
            if (execRC != null){
                rcVal = getStateRecordProperty(execRC, referenceRetriever);
            }
        }
        return rcVal;
    }
    
    /**
     * Retrieve the input arguments of the function record and returns it as a string
     * so that it's possible to add it a command pattern execution
     * @param state
     * @param referenceRetriever
     * @return the input arguments of the function record as a string
     */
    public static String getCommandArgs(StateRecord state, IStateProperty referenceRetriever) {
        // Pairs are read as arg1_key/arg1_val, arg2_key/arg2_val, and so on. For example, a=1 and
        // b=2 give "a=1 b=2". Each value is appended as-is, with no quoting.
        StringBuffer sb = new StringBuffer("");
        
        for (int i = 1; ; i++) {
            String arg_key = getStateRecordProperty(state.getProperty("arg" + i + "_key"), referenceRetriever);
            // The first missing or empty key ends the scan. A gap in numbering therefore drops
            // every later pair, and with no arg1_key the result is "".
            if ((null == arg_key) || arg_key.isEmpty()) {
                break;
            }
            
            String arg_val = getStateRecordProperty(state.getProperty("arg" + i + "_val"), referenceRetriever);
            sb.append(arg_key + "=" + arg_val + " ");
        }
        
        // Avoid trailing blank
        if ((sb.length() > 0) && (sb.charAt(sb.length() - 1) == ' ')) {
            sb.deleteCharAt(sb.length() - 1);
        }
        
        return sb.toString();
    }

}
