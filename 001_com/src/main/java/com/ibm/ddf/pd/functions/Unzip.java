package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.IExternalInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.DDFResult_PD;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.Utils;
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
 * Decompresses a file from EXEC_LIB into a target directory and returns "0" on success or "1" on
 * failure. On Windows only .zip files are allowed, and they are extracted in this JVM. On Linux
 * and AIX all three types are handled by running shell commands through the external invoker.
 */
public final class Unzip implements IPDFunction{
        
    private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	private enum compressionType {zip, gz, targz};
	    
    private static final int BUFFER = 2048;
    /**
     * This value ends with a separator, so a bare file name can be appended directly.
     */
    private static final String EXEC_LIB =  DDFConstants.DDF_PD_FOLDER + File.separator + "exec" + File.separator;

    public static final String SOURCE_PATH = "source_path";
    public static final String TARGET_PATH = "target_path";
    
    private static final String FILE_NAME =            "file";
    private static final String TARGET =               "target";
    
    private static final String RET_VAL_SUCCESS = "0";
    private static final String RET_VAL_FAIL = "1";
    
    private static IPDFunction instance = null;
    
    private Unzip(){
    }

    /**
     * get the instance of the Unzip function
     * @return an instance of Unzip
     */
    public static synchronized IPDFunction getInstance(){
        // The single instance is created lazily, and the synchronized method keeps it to one.
        if (instance == null){
            instance = new Unzip();
        }
        return instance;
    }
    

	/* (non-Javadoc)
	 * @see com.ibm.ddf.pd.IPDFunction#help()
	 */
	@Override
	public String help() {
		return "HELP: unzips compressed file into local directory";
	}

	/* (non-Javadoc)
	 * @see com.ibm.ddf.pd.IPDFunction#invoke(com.ibm.ddf.pd.StateRecord, com.ibm.ddf.pd.IStateProperty)
	 */
	@Override
	public String invoke(StateRecord state, IStateProperty propertyRetriever) {

		String file = Utils.getStateRecordProperty(state.getProperty(FILE_NAME), propertyRetriever);
		if (file == null){
			state.setOutput("fail");
			state.setDetails("Missing the 'file' argument");
			return RET_VAL_FAIL;
		}
		file = file.trim();
		String zipFileName = EXEC_LIB+file;
		// The tar.gz test has to run before the gz test, because every name ending in "tar.gz"
		// also ends in "gz".
		compressionType fileType = null;
		
		//check file type
		if (file.endsWith("zip")) { 
			fileType = compressionType.zip;
		}
		else if (file.endsWith("tar.gz")){
			fileType = compressionType.targz;
		}
		else if (file.endsWith("gz")){
			fileType = compressionType.gz;
		}
		else {
			state.setOutput("fail");
			state.setDetails("Unsupported file type. Provide file with extension [.zip | .gz | .tar.gz]");
			return RET_VAL_FAIL;
		}
		
		String targetFileName = Utils.getStateRecordProperty(state.getProperty(TARGET), propertyRetriever);
		if (targetFileName == null){
			state.setOutput("fail");
			state.setDetails("Missing the 'target' argument");
			return RET_VAL_FAIL;
		}

		Properties userPrefProps = DDFCache.getUserPrefsProps(); 
		if (userPrefProps == null){
            state.setOutput("fail");
            state.setDetails("Couldn't get connetion settings");
            return RET_VAL_FAIL;
		}
		
		String communicationType = userPrefProps.getProperty("communication");
		if (communicationType == null){
            state.setOutput("fail");
            state.setDetails("Couldn't get communication type");
            return RET_VAL_FAIL;
		}
		
		//check the system director OS type
		DDFConstants.OS_TYPES dsOsType = DDFCache.getSystemDirectorOsType();
		if (dsOsType == null){
            state.setOutput("fail");
            state.setDetails("Couldn't retrieve Directer server OS type");
            return RET_VAL_FAIL;
		}

		// Any exception from the helpers is reported as "fail". A false result is reported as
		// "Completed with errors".
		// The helpers append file names to the target directly, so it needs a trailing separator.
		if (!targetFileName.endsWith("/") && !targetFileName.endsWith("\\")) {
			targetFileName += DDFConstants.OS_TYPES.WINDOWS.equals(dsOsType) ? "\\" : "/";
		}
		boolean isSuccess = false;
		try{
			//handle Windows
			if (DDFConstants.OS_TYPES.WINDOWS.equals(dsOsType)){
				//allow unzip for zip only
				if (compressionType.zip.equals(fileType)){
					// Zip is extracted on Windows only when the communication setting is exactly
					// "local".
					if ("local".equals(communicationType))
						isSuccess = unzip(zipFileName, targetFileName);
					else{ 
						state.setOutput("fail");
						state.setDetails("DDF doesn't support unzip remotely for Windows OS");
						return RET_VAL_FAIL;
					}
				}
				else{
					state.setOutput("fail");
					state.setDetails("'" + fileType.toString() + "' compression type is not supported on Windows");
					return RET_VAL_FAIL;
				}
			} 
			//handle Linux or AIX
			//allow unzip any compression type
			else{  
				//decompress .zip file
				if (compressionType.zip.equals(fileType)){
					// The Linux/AIX helpers take the bare file name, not zipFileName, and copy it
					// from EXEC_LIB into the target directory themselves.
					isSuccess = unzipOnLinuxAIX(targetFileName, file);
				}
				//decompess .gz file
				else if (compressionType.gz.equals(fileType)){
					isSuccess = gunzipOnLinuxAIX(targetFileName, file);
				}
				//decompress .tar.gz file
				else if (compressionType.targz.equals(fileType)){
					isSuccess = untarOnLinuxAIX(targetFileName, file, dsOsType);
				}
			}
 
		}catch(Exception e){
			state.setOutput("fail");
            state.setDetails("Failed to uncompress '" + zipFileName + "' to the taget directory '" + targetFileName + "'");
			MYLOGGER.log( Level.SEVERE, e.getMessage(), e );
			return RET_VAL_FAIL;
		}
		
		if (isSuccess){
            state.setOutput("success");
            state.setDetails("Successfully uncompressed '" + zipFileName + "' to the target directory '" + targetFileName + "'");
            return RET_VAL_SUCCESS;
		}else{
	        state.setOutput("Completed with errors");
	        state.setDetails("Failed to uncompress '" + zipFileName + "' to the target directory '" + targetFileName + "' refer to log for more details");	        
	        return RET_VAL_FAIL;
		}
	  
	}
    
    
/**
 * uncompress zip file into destination directory
 * @param zipFileName
 * @param destinationFolder - if null, extracts in the root directory
 * @return true if all entries were extracted without errors
 * @throws IOException
 */
    public static boolean unzip(String zipFileName, String destinationFolder) throws IOException {
   		// Entry names are joined to the directory by plain concatenation, so the directory must
   		// end with a separator. For example, "C:\out" becomes "C:\out\", "/out/" is kept as is,
   		// and null becomes the root.
   		String outputDir = null;
		if (destinationFolder == null)
			outputDir = File.separator;
		else{
			if (destinationFolder.trim().endsWith("\\") || destinationFolder.trim().endsWith("/"))
				outputDir = destinationFolder.trim();
			else
				outputDir = destinationFolder.trim()+File.separator;
		}
   		
		BufferedInputStream is = null;
		BufferedOutputStream dest = null;
	    boolean hasErrors = false;
	    ZipFile zipfile = null;

    	try {
    		zipfile = new ZipFile(zipFileName); //is.. zip or jar file.
    		File baseDir = new File(outputDir);
    		Enumeration e = zipfile.entries();
    		while (e.hasMoreElements()){
				ZipEntry entry = (ZipEntry)e.nextElement();
				MYLOGGER.log( Level.FINEST, "Extracting: " + outputDir + entry);
				//skip entries that would end up outside the output directory
				if (!isInsideDir(baseDir, new File(outputDir + entry.getName()))) {
					MYLOGGER.log( Level.SEVERE, "entry '" + entry + "' is outside the target directory" );
					hasErrors = true;
					continue;
				}
				// mkdirs also creates missing parents, and an existing directory counts as
				// success.
				if (entry.isDirectory()) {
					// Assume directories are stored parents first then children.
					File dir = new File(outputDir + entry);
					//create directory if it does not exist
					if (!dir.exists()){
					  boolean success = dir.mkdirs();
					  if (!success){
					      MYLOGGER.log( Level.SEVERE, "failed to create dir '" + outputDir + entry + "'" );
					      hasErrors = true;						  
					  }
				 	}
					
				} else {
					is = new BufferedInputStream(zipfile.getInputStream(entry));  
					int count;
					byte data[] = new byte[BUFFER];
			        // Missing parent folders are created, since archives may omit directory entries.
			        new File(outputDir + entry.getName()).getParentFile().mkdirs();
			        FileOutputStream fos = new FileOutputStream(outputDir +entry.getName());
			        dest = new BufferedOutputStream(fos, BUFFER);
			        while ((count = is.read(data, 0, BUFFER))!= -1) {
			          	dest.write(data, 0, count);
					}
					dest.flush();
					dest.close();
					is.close();
				}
	    		}
    	} catch(IOException e) {
		      // Streams still open when the IOException hit are closed, then it is rethrown so the
		      // caller reports "fail".
		      if (dest!=null) {
		        	try {			        		
		          		dest.close();
		          		
		        	}catch(IOException e1){
		          		MYLOGGER.log( Level.WARNING, e.getMessage(), e );
		        	}
		      }
		      
		      if (is != null) {
		        	try {
		          		is.close();
		          		
		        	}catch (IOException e1) {
			        	MYLOGGER.log( Level.WARNING, e.getMessage(), e );
		        	}
		      }
		      throw e;
    	} finally {
    		if (zipfile != null) {
    			try {
    				zipfile.close();
    			} catch (IOException e1) {
    				MYLOGGER.log( Level.WARNING, e1.getMessage(), e1 );
    			}
    		}
    	}
    	// This is true only if no entry was skipped and no directory creation failed.
    	return !hasErrors;
       
	}

	/*
	 * Checks whether the target file lies in the base directory or below it
	 */
	private static boolean isInsideDir(File baseDir, File target) throws IOException {
		// Canonical paths resolve ".." and symbolic links. The separator-terminated prefix stops
		// "/out2/a" from matching the base "/out".
		String baseCanonical = baseDir.getCanonicalPath();
		String targetCanonical = target.getCanonicalPath();
		String basePrefix = baseCanonical.endsWith(File.separator) ? baseCanonical : baseCanonical + File.separator;
		return targetCanonical.equals(baseCanonical) || targetCanonical.startsWith(basePrefix);
	}

	/*
	 * Uncompress .zip file. Run 'unzip' on remote Linux or AIX
	 */
	private static boolean unzipOnLinuxAIX(String targetDir, String file) throws InvokerException{
		// A missing invoker throws, and invoke reports that as "fail".
		IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
		if (extInvoker == null)
			throw new InvokerException("Invokers is not initialized");
		
		//transfer the zip file to appropriate location on appliance
 		extInvoker.transferFile(EXEC_LIB, file, targetDir, true,false);
		


		// execute: unzip -q -o ddf_updates.zip -d ddf_updates_2/
		List<String> unzipCmd = new ArrayList<String>();
		// The archive has already been copied into targetDir, so it is addressed as targetDir +
		// file. For example, "/tmp/x/" + "a.zip" gives "/tmp/x/a.zip". This needs targetDir to end
		// with "/".
		unzipCmd.add("unzip");
		unzipCmd.add("-q"); //operate quietly
		unzipCmd.add("-o"); //overwrite existing files
		
		unzipCmd.add(targetDir + file); //zip file
		unzipCmd.add("-d"); //destination directory
		unzipCmd.add(targetDir);
		
        String[] cmdLineArray = unzipCmd.toArray(new String[0]);
        DDFResult_PD res = extInvoker.executeScript(cmdLineArray);
        // Only exit code 0 counts as success. The output is not inspected.
        if (res.getReturnCode() == 0)
        	return true;
        else 
        	return false;
        
	}

	/*
	 * Uncompress .gz file. Run 'gunzip' on remote Linux or AIX
	 */
	private static boolean gunzipOnLinuxAIX(String targetDir, String file) throws InvokerException{
		IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
		if (extInvoker == null)
			throw new InvokerException("Invokers is not initialized");
		
		//transfer the zip file to appropriate location on appliance
 		extInvoker.transferFile(EXEC_LIB, file, targetDir, true,false);

		// execute: "gunzip -f <target dir><file>"
		List<String> gunzipCmd = new ArrayList<String>();
		gunzipCmd.add("gunzip");
		gunzipCmd.add("-f"); //force (overwrite, compress .gz, links)
		// gunzip replaces the file in place with its name minus ".gz".
		gunzipCmd.add(targetDir + file); //file
		
        String[] cmdLineArray = gunzipCmd.toArray(new String[0]);
        DDFResult_PD res = extInvoker.executeScript(cmdLineArray);
        if (res.getReturnCode() == 0)
        	return true;
        else 
        	return false;
	}

	/*
	 * Uncompress .tar.gz file. Run 'gunzip' and 'tar' on remote Linux or AIX
	 */
	private static boolean untarOnLinuxAIX(String targetDir, String file, DDFConstants.OS_TYPES dsOsType) throws InvokerException{
		IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
		if (extInvoker == null)
			throw new InvokerException("Invokers is not initialized");
		
		String[] cmdLineArray;
		DDFResult_PD res;
		
		//transfer the zip file to appropriate location on appliance
 		extInvoker.transferFile(EXEC_LIB, file, targetDir, true,false);

 		//execute: "gunzip -f <target dir><file>.tar.gz"
		List<String> gunzipCmd = new ArrayList<String>();
		gunzipCmd.add("gunzip");
		gunzipCmd.add("-f"); //force (overwrite, compress .gz, links)
		gunzipCmd.add(targetDir + file); //file
		
        cmdLineArray = gunzipCmd.toArray(new String[0]);
        res = extInvoker.executeScript(cmdLineArray);
        // Unlike the zip and gz helpers, a failed step throws here, so invoke reports "fail"
        // rather than "Completed with errors".
        if (res.getReturnCode() != 0){
        	throw new InvokerException("failed to run command: gnuzip. " + res.getStderr());
        }
        
        //unzip the .tar file
 		//tar -xf <target dir><file>.tar
 		String tarName = file.substring(0, file.lastIndexOf(".gz"));
		// tarName is file up to its last ".gz", for example "pkg.tar.gz" becomes "pkg.tar". That
		// is the name gunzip leaves behind.
		List<String> untarCmd = new ArrayList<String>();
		untarCmd.add("tar");
		untarCmd.add("-xf"); //file
		untarCmd.add(targetDir + tarName);
		
        cmdLineArray = untarCmd.toArray(new String[0]);
        res = extInvoker.executeScript(cmdLineArray);
        if (res.getReturnCode() != 0){
        	throw new InvokerException("failed to run command: tar. " + res.getStderr());
        }
        
        //copy unzipep target directory to destination location (parent location of target directory)
 		//cp -r -u <name> <parent dir>
 		String name = file.substring(0, file.lastIndexOf(".tar"));
 		// name is file up to its last ".tar", for example "pkg". If targetDir contains name as a
 		// whole folder, the parent is the text before its last occurrence, so "/opt/pkg/" becomes
 		// "/opt/". Otherwise targetDir itself is used.
 		int index = targetDir.lastIndexOf(name);
 		int end = index + name.length();
 		String parentDir;
 		if (index == -1 || (index > 0 && targetDir.charAt(index - 1) != '/') || (end < targetDir.length() && targetDir.charAt(end) != '/')){ //name is not a whole folder of the target dir
 			parentDir = targetDir;
 		} else
 			parentDir = targetDir.substring(0, index);

		List<String> copyCmd = new ArrayList<String>();
		copyCmd.add("cp");
		copyCmd.add("-r"); //recursive
		// Linux copies with -u and AIX with -f. Any other OS type gets neither flag.
		if (DDFConstants.OS_TYPES.LINUX.equals(dsOsType))
			copyCmd.add("-u"); //only when the source file is newer than the destination file or when the destination file is missing
		else if (DDFConstants.OS_TYPES.AIX.equals(dsOsType))
			copyCmd.add("-f"); //force overwrite
		copyCmd.add(name);
		copyCmd.add(parentDir);
		
        cmdLineArray = copyCmd.toArray(new String[0]);
        res = extInvoker.executeScript(cmdLineArray);
        if (res.getReturnCode() != 0){
        	throw new InvokerException("failed to run command: cp. " + res.getStderr());
        }

        //remove the untarred directory; failures are ignored
 		//rm -rf <name>
 		List<String> rmCmd = new ArrayList<String>();
 		// rm is not run when name is "/". Its result is not checked and its exceptions are
 		// swallowed, so cleanup never affects the returned value.
 		if (!"/".equals(name)){
	 		rmCmd.add("rm");
	 		rmCmd.add("-rf"); //recursive
	 		rmCmd.add(name);
			
	        cmdLineArray = rmCmd.toArray(new String[0]);
	        try{
	        	res = extInvoker.executeScript(cmdLineArray);
	        }catch(Exception e){}
        }
        
        // Reaching this line means gunzip, tar and cp all exited with 0.
        return true;
	}
	
}
