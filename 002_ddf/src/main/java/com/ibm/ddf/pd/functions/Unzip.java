package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.IExternalInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.DDFResult_PD;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * IPDFunction implementation to unzip compressed file into local directory
 * 
 */
@Copyright("\n" +
		"\n" +
		"Licensed Materials - Property of IBM\n" + 
		"\n" + 
		"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n" + 
		"\n" + 
		"US Government Users Restricted Rights - Use, duplication or\n" + 
		"disclosure restricted by GSA ADP Schedule Contract with\n" + 
		"IBM Corp.\n" + 
		"\n" + 
		"\n")
public final class Unzip implements IPDFunction{
	
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	/**
	 * This size is used both for the read chunk and for the output stream buffer.
	 */
	private static final int BUFFER = 2048;

	private static enum compressionType{
		zip, gz, targz
	}
	private final static String EXEC_LIB  = DDFConstants.DDF_PD_FOLDER + File.separator + "exec" + File.separator;
	private static final String WIN_JRE_Path = "\\jre\\bin\\java" ;
	
	/*  Constants */
	public static final String SOURCE_PATH = "source_path" ;
	public static final String TARGET_PATH = "target_path" ;
	private static final String FILE_NAME = "file";
	private static final String TARGET = "target";
	private static final String JAR_FILE = "jarfile";
	/**
	 * Return codes are strings: "0" means success and "1" means failure.
	 */
	private static final String RET_VAL_SUCCESS = "0";
	private static final String RET_VAL_FAIL = "1";
	
	private static IPDFunction instance = null;
	private static final String UNZIP_JAR_FILE = "unzipOnRemoteWin.jar";

	/**
	 * The instance is created lazily and the method is synchronized, so concurrent callers get the
	 * same object.
	 */
	public static synchronized IPDFunction getInstance() {
		if (instance == null) {
			instance = new Unzip();
		}
		return instance;
	}
	
	private Unzip() {
	}

	/* (non-Javadoc)
	 * @see com.ibm.ddf.pd.IPDFunction#help()
	 */
	public String help() {
		return "HELP: unzips compressed file into local directory";
	}

	/* (non-Javadoc)
	 * @see com.ibm.ddf.pd.IPDFunction#invoke(com.ibm.ddf.pd.StateRecord, com.ibm.ddf.pd.IStateProperty)
	 */
	public String invoke (StateRecord state, IStateProperty propertyRetriever) {
		// 'jarfile' is required for every file type and OS, even though only the remote Windows
		// path uses it.
		String jarfile = Utils.getStateRecordProperty( state.getProperty(JAR_FILE), propertyRetriever);
		if (null == jarfile || jarfile.trim().isEmpty()) {
			state.setOutput("Failed");
			state.setDetails("Missing the '" + JAR_FILE + "' argument");
			return RET_VAL_FAIL;
		}
		String jarFileName = jarfile.trim() ;
		String file = Utils.getStateRecordProperty( state.getProperty(FILE_NAME), propertyRetriever);
		if (null == file || file.trim().isEmpty()) {
			state.setOutput("Failed");
			state.setDetails("Missing the '" + FILE_NAME + "' argument");
			return RET_VAL_FAIL;
		}
		file = file.trim();
		// This path is used only for local extraction and for messages; the remote paths transfer
		// the file from EXEC_LIB themselves.
		String zipFileName = EXEC_LIB + file;
		compressionType fileType = null;
		// The "tar.gz" test must come before the plain "gz" test, because every "tar.gz" name also
		// ends with "gz" and would otherwise be treated as a single gzip file.
		if (file.endsWith("zip")) {
			fileType = compressionType.zip;
		} 
		else if (file.endsWith("tar.gz")) {
			fileType = compressionType.targz;
		} 
		else if (file.endsWith("gz")) {
			fileType = compressionType.gz;
		} 
		else {
			state.setOutput("Failed");
			state.setDetails("Unsupported file type. Provide file with extension [.zip | .gz | .tar.gz]");
			return RET_VAL_FAIL;
		}
		String targetFileName = Utils.getStateRecordProperty( state.getProperty(TARGET), propertyRetriever);
		if (null == targetFileName || targetFileName.trim().isEmpty()) {
			state.setOutput("Failed");
			state.setDetails("Missing the '" + TARGET + "' argument");
			return RET_VAL_FAIL;
		}

		Properties userPrefProps = DDFCache.getUserPrefsProps() ;
		if(userPrefProps == null){
			state.setOutput("Failed");
			state.setDetails("Couldn't get connetion settings");
			return RET_VAL_FAIL;
		}
		
		String communicationType = userPrefProps.getProperty("communication") ;
		if(communicationType == null){
			state.setOutput("Failed");
			state.setDetails("Couldn't get communication type");
			return RET_VAL_FAIL;
		}
		
		DDFConstants.OS_TYPES dsOsType = DDFCache.getSystemDirectorOsType();
		if(dsOsType == null){
			state.setOutput("Failed");
			state.setDetails("Couldn't retrieve Directer server OS type");
			return RET_VAL_FAIL;
		}
		
		// The helpers append file names to the target directly, so it needs a trailing separator.
		if (!targetFileName.endsWith("/") && !targetFileName.endsWith("\\")) {
			targetFileName += DDFConstants.OS_TYPES.WINDOWS.equals(dsOsType) ? "\\" : "/";
		}
		boolean isSuccess = false;
		try{
			if(DDFConstants.OS_TYPES.WINDOWS.equals(dsOsType) && 
					compressionType.zip.equals(fileType)){  // Windows
				if("local".equals(communicationType)){
					isSuccess = unzip(zipFileName, targetFileName);
				} 
				else{
					// On Remote Windows, need to drop jar and unzip jar
					isSuccess = unzipOnRomoteWin(file, targetFileName, jarFileName) ;
				}
			} 
			else if(DDFConstants.OS_TYPES.WINDOWS.equals(dsOsType) &&
					!compressionType.zip.equals(fileType)){
				state.setOutput("Failed");
				// toString gives the enum constant name, for example "targz".
				state.setDetails("'" + fileType.toString() + "' compression type is not supported on Windows") ;
				return RET_VAL_FAIL;
			} 
			else if(!DDFConstants.OS_TYPES.WINDOWS.equals(dsOsType) &&
					compressionType.zip.equals(fileType)){ 
				//Linux or AIX unzip zip format file
				isSuccess = unzipOnLinuxAIX(targetFileName, file);
			}
			else if(!DDFConstants.OS_TYPES.WINDOWS.equals(dsOsType) &&
					compressionType.gz.equals(fileType)){ 
				//Linux or AIX unzip gz format file
				isSuccess = gunzipOnLinuxAIX(targetFileName, file);
			}
			else if(!DDFConstants.OS_TYPES.WINDOWS.equals(dsOsType) &&
					compressionType.targz.equals(fileType)){ 
				// Linux or AIX untar targz format file
				isSuccess = untarOnLinuxAIX(targetFileName, file, dsOsType) ;
			}
		} catch (Exception e) {
			// This also catches the InvokerException thrown by the helper methods.
			state.setOutput("Failed");
			state.setDetails("Failed to uncompress '" + zipFileName + "' to the taget directory '" + targetFileName + "'");
			MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
			return RET_VAL_FAIL;
		}
 
		//------ set reuturn values and return proper code -------
		if(isSuccess) {
			state.setOutput("Completed successfully");
			state.setDetails("Successfully uncompressed '" + zipFileName + "' to the target directory '" + targetFileName + "'");
			return RET_VAL_SUCCESS ;
		}
		else {
			state.setOutput("Completed with errors");
			state.setDetails("Failed to uncompress '" + zipFileName + "' to the target directory '" + targetFileName + "'" + " refer to log for more details");
			return RET_VAL_FAIL ;
		}
	}
 
	/**
	 * unzip file in local machine
	 * @param zipFileName - the name of the file to unzip
	 * @param destinationFolder - folder to extract the items to
	 * @return - True if all entries were extracted without errors
	 * @throws IOException
	 */
	public static boolean unzip(String zipFileName, String destinationFolder) throws IOException{
		String outputDir = null;
		// A null destination extracts relative to the file system root separator.
		if(destinationFolder == null) {
			outputDir = File.separator;
		}
		else if (destinationFolder.trim().endsWith("\\") || destinationFolder.trim().endsWith("/")) {
			outputDir = destinationFolder.trim();
		}
		else outputDir = destinationFolder.trim() + File.separator;
		BufferedInputStream is = null;
		BufferedOutputStream dest = null; // destination for a single entry
		boolean hasErrors = false; // indicates we ran into an error
		ZipFile zipfile = null;
		try{ 
		   zipfile = new ZipFile(zipFileName);
		   // entries must stay inside the output dir
		   String basePath = new File(outputDir).getCanonicalPath();
		   // The trailing separator keeps a sibling such as "/tmp/outer" from passing the prefix
		   // test against "/tmp/out".
		   if (!basePath.endsWith(File.separator)) {
			   basePath = basePath + File.separator;
		   }
		   Enumeration e = zipfile.entries();
		   while(e.hasMoreElements()) {
			  ZipEntry entry = (ZipEntry) e.nextElement();
			  MYLOGGER.log(Level.FINEST, "Extracting: " + outputDir + entry);
			  // An entry whose canonical path is not under basePath, for example "../x" giving
			  // "/tmp/x" against "/tmp/out/", is skipped and counted as an error while the
			  // remaining entries are still extracted.
			  if (!new File(outputDir + entry.getName()).getCanonicalPath().startsWith(basePath)) {
				  MYLOGGER.log(Level.SEVERE, "skipping entry outside of the target dir '" + entry + "'");
				  hasErrors = true;
				  continue;
			  }
			  if (entry.isDirectory()) {
				  // Assume directories are stored parents first then children.
                  File dir =new File (outputDir + entry);
	              if (!dir.exists()) { 
	                     boolean success = dir.mkdirs(); 
	                     if (!success) {
	                    	 MYLOGGER.log(Level.SEVERE, "failed to create dir '" + outputDir + entry + "'");
	                    	 hasErrors = true;
	                     }
	              }			      
			  }
			  else{
			      is = new BufferedInputStream(zipfile.getInputStream(entry));
			      int count;
			      byte data[] = new byte[BUFFER];
	
			      new File(outputDir + entry.getName()).getParentFile().mkdirs();
			      FileOutputStream fos = new FileOutputStream(outputDir + entry.getName());
			      dest = new BufferedOutputStream(fos, BUFFER);
			      while ((count = is.read(data, 0, BUFFER)) != -1) {
			         dest.write(data, 0, count);
			      }
			      //closing objects
			      dest.flush(); dest.close();
			      is.close();	  
			  }
		   }
		   zipfile.close();
		}
 
		catch(IOException e){
			// The streams of the entry being copied and the archive are closed here; the IOException
			// is then rethrown so invoke reports "Failed".
			if (dest != null) {
				try {dest.close();} catch(IOException e1) {MYLOGGER.log(Level.WARNING, e.getMessage(), e);}
			}
			if (is != null) {
				try {is.close();} catch(IOException e1) {MYLOGGER.log(Level.WARNING, e.getMessage(), e);}
			}
			if (zipfile != null) {
				try {zipfile.close();} catch(IOException e1) {MYLOGGER.log(Level.WARNING, e.getMessage(), e);}
			}
			throw e;
		}
		// The result is false if any entry was skipped or any directory could not be created, even
		// though the other entries were written.
		return !hasErrors;
	}
	
	/**
	 * unzipOnRomoteWin
	 * @param file - the name of the file
	 * @param targetDir - The directory to put resource in
	 * @param jarFileName - unzip windows jar
	 * @return - True if successful
	 * @throws InvokerException 
	 */
	private static boolean unzipOnRomoteWin (String file, String targetDir, String jarFileName) throws InvokerException {
		IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
		if (extInvoker == null) {
			throw new InvokerException("Invokers is not initialized");
		}
		
		/*
		 * Copy the unzip jar and the compressed file from the exec folder to the target dir.
		 */
		extInvoker.transferFile(EXEC_LIB, jarFileName, targetDir, true, false);
		extInvoker.transferFile(EXEC_LIB , file, targetDir, true, false);
		
		List<String> unzipCmd = new ArrayList<String>();	
		// The Java path is quoted because "ds.path" may contain spaces.
		unzipCmd.add("\"" + DDFCache.getUserPrefsProps().getProperty("ds.path") + WIN_JRE_Path + "\"");
		unzipCmd.add("-jar") ;
		// targetDir must end with a separator, because the jar and file names are appended to it
		// directly.
		unzipCmd.add(targetDir + jarFileName) ;
		unzipCmd.add(targetDir + file);
		unzipCmd.add(targetDir);
		
		String[] cmdLineArray = unzipCmd.toArray(new String[0]);	
		DDFResult_PD res = extInvoker.executeScript(cmdLineArray);
		// Only return code 0 counts as success.
		if (res.getReturnCode() == 0) 
			return true;
		return false;
	}
	
	/**
	 * unzipOnLinuxAIX
	 * @param targetDir - The directory to put resource in
	 * @param file - the name of the file
	 * @return - True if successful
	 * @throws InvokerException
	 */
	private static boolean unzipOnLinuxAIX(String targetDir, String file) throws InvokerException {
		IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
		if (extInvoker == null) {
			throw new InvokerException("Invokers is not initialized");
		}
		extInvoker.transferFile(EXEC_LIB, file, targetDir, true, false);
		List<String> unzipCmd = new ArrayList<String>();	
		unzipCmd.add("unzip"); 
		unzipCmd.add("-q");
		// With -o, existing files are overwritten without a prompt, which no caller could answer;
		// -q suppresses the file listing.
		unzipCmd.add("-o");
		unzipCmd.add(targetDir + file);
		unzipCmd.add("-d");
		unzipCmd.add(targetDir);
		
		String[] cmdLineArray = unzipCmd.toArray(new String[0]);	
		DDFResult_PD res = extInvoker.executeScript(cmdLineArray);
		if (res.getReturnCode() == 0) 
			return true;
		return false;
	}
	
	/**
	 * gunzipOnLinuxAIX
	 * @param targetDir - The directory to put resource in
	 * @param file - the name of the file
	 * @return - True if successful
	 * @throws InvokerException
	 */
	private static boolean gunzipOnLinuxAIX(String targetDir, String file) throws InvokerException {
		IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
		if (extInvoker == null) {
			throw new InvokerException("Invokers is not initialized");
		}
		extInvoker.transferFile(EXEC_LIB, file, targetDir, true, false);

		List<String> gunzipCmd = new ArrayList<String>();	
		gunzipCmd.add("gunzip");
		// With -f, an existing output file is overwritten. gunzip replaces "x.gz" with "x" in the
		// same directory.
		gunzipCmd.add("-f") ; 
		gunzipCmd.add(targetDir + file) ; 
		String[] cmdLineArray = gunzipCmd.toArray(new String[0]);
		DDFResult_PD res = extInvoker.executeScript(cmdLineArray);
		if (res.getReturnCode() == 0) 
			return true;
		return false;
	}
	
	/**
	 * untarOnLinuxAIX
	 * @param targetDir - The directory to put resource in
	 * @param file - the name of the file
	 * @param dsOsType - Linux or AIX
	 * @return - True if successful
	 * @throws InvokerException
	 */
	private static boolean untarOnLinuxAIX(String targetDir, String file, DDFConstants.OS_TYPES dsOsType) throws InvokerException {
		IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
		if (extInvoker == null) {
			throw new InvokerException("Invokers is not initialized");
		}
		extInvoker.transferFile(EXEC_LIB, file, targetDir, true, false);
		
		List<String> gunzipCmd = new ArrayList<String>();	
		gunzipCmd.add("gunzip");
		gunzipCmd.add("-f") ; 
		gunzipCmd.add(targetDir + file) ; 
		String[] cmdLineArray = gunzipCmd.toArray(new String[0]);
		DDFResult_PD res = extInvoker.executeScript(cmdLineArray);
		// This helper throws on failure instead of returning false, so invoke reports "Failed"
		// rather than "Completed with errors".
		if (res.getReturnCode() != 0){
			throw new InvokerException("failed to run command: gnuzip. " + res.getStderr());
		}
		
		/*
		 * extract the tar archive left by gunzip
		 */
		String tarName = file.substring(0, file.lastIndexOf(".gz"));
		List<String> untarCmd = new ArrayList<String>();
		untarCmd.add("tar");
		// No -C option is given, so tar extracts into the working directory of the executed
		// command, not into targetDir.
		untarCmd.add("-xf");
		untarCmd.add(targetDir + tarName); 
		cmdLineArray = untarCmd.toArray(new String[0]);
		res = extInvoker.executeScript(cmdLineArray);
		if (res.getReturnCode() != 0){
			throw new InvokerException("failed to run command: tar. " + res.getStderr());
		}
		
		// copy untared dir to parent dir, and then remove tested dir
		String name = file.substring(0, file.lastIndexOf(".tar"));
		int index = targetDir.lastIndexOf(name);
		int end = index + name.length();
		String parentDir;
		if(index == -1 || (index > 0 && targetDir.charAt(index - 1) != '/') || (end < targetDir.length() && targetDir.charAt(end) != '/')){ //targetDir doesn't contain testedDir as a whole folder
			parentDir = targetDir; 
		}
		else{
			parentDir = targetDir.substring(0, index);
		}

		List<String> copyCmd = new ArrayList<String>();
		copyCmd.add("cp");
		copyCmd.add("-r");
		// Linux copies only newer files with -u, AIX forces overwrite with -f, and any other OS
		// gets neither flag.
		if(DDFConstants.OS_TYPES.LINUX.equals(dsOsType)){
			copyCmd.add("-u");
		}
		else if(DDFConstants.OS_TYPES.AIX.equals(dsOsType)){
			copyCmd.add("-f");
		}
		copyCmd.add(name);
		copyCmd.add(parentDir);
		cmdLineArray = copyCmd.toArray(new String[0]);
		res = extInvoker.executeScript(cmdLineArray);
		if (res.getReturnCode() != 0){
			throw new InvokerException("failed to run command: cp. " + res.getStderr());
		}
		
		/*
		 * remove the tested original directory.
		 */
		List<String> rmCmd = new ArrayList<String>();
		// A name of "/" would make this "rm -rf /", so the removal is skipped in that case.
		if(!"/".equals(name)){
			rmCmd.add("rm");
			rmCmd.add("-rf");
			rmCmd.add(name);
			cmdLineArray = rmCmd.toArray(new String[0]);
			// Failures of the removal are ignored, and its return code is never checked.
			try{
				// remove operation won't impact test result 
				res = extInvoker.executeScript(cmdLineArray);
			}
			catch(Exception e){
			}
		}
		
		// Every failure before this point throws, so this method never returns false.
		return true;
	}
}
