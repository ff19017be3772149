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
* Unzip function. This function uncompresses a file from the exec folder 
* into a target directory. 
* 
* Arguments:
*   file   - name of the compressed file (.zip, .gz or .tar.gz)
*   target - the target directory
*
*/
@Copyright
public final class Unzip_bk implements IPDFunction {
	
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private static final int BUFFER = 2048;
	private enum compressionType {zip, gz, targz };
	private static final String EXEC_LIB = DDFConstants.DDF_PD_FOLDER + File.separator + "exec" + File.separator;
	
	public static final String SOURCE_PATH = "source_path";
	public static final String TARGET_PATH = "target_path";
	private static final String FILE_NAME = "file";
	private static final String TARGET = "target";
	private static final String RET_VAL_SUCCESS = "0";
	private static final String RET_VAL_FAIL = "1";
	
	private static IPDFunction instance = null;

	/**
	 * Empty private constructor preventing consumers from creating a new instance of this class directly.
	 */
	private Unzip_bk() {
	}

	/**
	 * Returns this class' only instance.
	 * @return the instance of this class.
	 */
	public static synchronized IPDFunction getInstance() {
		// Lazily created; synchronized so concurrent callers share one instance.
		if (instance == null) {
			instance = new Unzip_bk();
		}

		return instance;
	}

	@Override
	public String help() {
		return "HELP: unzips compressed file into local directory";
	}

	@Override
	public String invoke(final StateRecord state, final IStateProperty propertyRetriever) {
		String file = Utils.getStateRecordProperty(state.getProperty(FILE_NAME), propertyRetriever);
		if (file == null) {
			state.setOutput("Failed");
			state.setDetails("Missing the 'file' argument");
			return RET_VAL_FAIL;
		}
		file = file.trim();
		// Local path of the archive; the local unzip reads it and the result messages show it. The
		// remote branches pass the bare file name instead.
		String zipFileName = EXEC_LIB + file;
		
		compressionType fileType = null;
		// Checked as plain suffixes, so "tar.gz" must be tested before "gz": every ".tar.gz" name
		// also ends with "gz".
		if (file.endsWith("zip")){
			fileType = compressionType.zip;
		}
		else if (file.endsWith("tar.gz")){
			fileType = compressionType.targz;
		}
		else if (file.endsWith("gz")){
			fileType = compressionType.gz;
		}
		else{
			state.setOutput("Failed");
			state.setDetails("Unsupported file type. Provide file with extension [.zip | .gz | .tar.gz]");
			return RET_VAL_FAIL;
		}
		
		String targetFileName = Utils.getStateRecordProperty(state.getProperty(TARGET), propertyRetriever);
		if (targetFileName == null) {
			state.setOutput("Failed");
			state.setDetails("Missing the 'target' argument");
			return RET_VAL_FAIL;
		}
		
		Properties userPrefProps = DDFCache.getUserPrefsProps();
		if( userPrefProps == null ){
			state.setOutput("Failed");
			state.setDetails("Couldn't get connetion settings");
			return RET_VAL_FAIL;
		}
		
		String communicationType = userPrefProps.getProperty("communication");
		if( communicationType == null ){
			state.setOutput("Failed");
			state.setDetails("Couldn't get communication type");
			return RET_VAL_FAIL;
		}
		
		DDFConstants.OS_TYPES dsOsType = DDFCache.getSystemDirectorOsType();
		if( dsOsType == null ){
			state.setOutput("Failed");
			state.setDetails("Couldn't retrieve Directer server OS type");
			return RET_VAL_FAIL;
		}
		
		boolean isSuccess=false;
		try{
			
			// Windows accepts only zip and only in local mode. Every other OS runs commands
			// through the external invoker.
			if(  (DDFConstants.OS_TYPES.WINDOWS.equals(dsOsType))  &&  (compressionType.zip.equals(fileType))  ){
				if(!"local".equals(communicationType)){
					state.setOutput("Failed");
					state.setDetails("DDF doesn't support unzip remotely for Windows OS");
					return RET_VAL_FAIL;
				}
				isSuccess = unzip(zipFileName, targetFileName);
			}
			else if(  (DDFConstants.OS_TYPES.WINDOWS.equals(dsOsType))  &&  !(compressionType.zip.equals(fileType))  ){
				state.setOutput("Failed");
				// fileType is never null here, because unmatched extensions returned earlier.
				state.setDetails("'" + fileType.toString() + "' compression type is not supported on Windows");
				return RET_VAL_FAIL;
			}
			else if(  !(DDFConstants.OS_TYPES.WINDOWS.equals(dsOsType))  &&  (compressionType.zip.equals(fileType))  ){
				isSuccess = unzipOnLinuxAIX(targetFileName, file);
			}
			else if(  !(DDFConstants.OS_TYPES.WINDOWS.equals(dsOsType))  &&  (compressionType.gz.equals(fileType))  ){
				isSuccess = gunzipOnLinuxAIX(targetFileName, file);
			}
			else if(  !(DDFConstants.OS_TYPES.WINDOWS.equals(dsOsType))  &&  (compressionType.targz.equals(fileType))  ){
				isSuccess = untarOnLinuxAIX(targetFileName, file, dsOsType);
			}
			
			
		} catch (Exception e) {
			state.setOutput("Failed");
			state.setDetails("Failed to uncompress '" + zipFileName + "' to the taget directory '" + targetFileName + "'");
			MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
			return RET_VAL_FAIL;
		}
		
		// False means the steps ran but reported problems, such as a non-zero exit code or skipped
		// zip entries. That gives "Completed with errors" rather than "Failed".
		if (isSuccess){
			state.setOutput("Completed successfully");
			state.setDetails("Successfully uncompressed '" + zipFileName + "' to the target directory '" + targetFileName + "'");
			return RET_VAL_SUCCESS;
		}
		else{
			state.setOutput("Completed with errors");
			state.setDetails("Failed to uncompress '" + zipFileName + "' to the target directory '" + targetFileName + "' refer to log for more details");
			return RET_VAL_FAIL;
		}
		
	}
	
	
	
	
	
	
	/**
	 * This method unzip file
	 * 
	 * @param zipFileName The file to be unzipped
	 * @param destinationFolder The destination folder of the unzipped file
	 * @return true if successful, otherwise false
	 * @throws IOException
	 */
	@SuppressWarnings("unchecked")
	public static boolean unzip(String zipFileName, String destinationFolder) throws IOException {

		// Entry names are appended directly, so the folder must end with a separator: "C:\tmp"
		// becomes "C:\tmp\". A null folder means the root separator.
		String outputDir=null;
		if(destinationFolder==null){
			outputDir=File.separator;
		}
		else if (destinationFolder.trim().endsWith("\\") || destinationFolder.trim().endsWith("/")){
			outputDir=destinationFolder.trim();
		}
		else{
			outputDir=destinationFolder.trim() + File.separator;
		}
		
		BufferedInputStream is = null;          
		BufferedOutputStream dest = null;
		boolean hasErrors = false;
		ZipFile zipfile = null;

		try {
			zipfile = new ZipFile(zipFileName);
			// canonical output dir, used to reject entries that escape it
			String basePath = new File(outputDir).getCanonicalPath();
			// The trailing separator keeps the prefix test from accepting a sibling: with base
			// "/tmp/out/", "/tmp/out2/x" is rejected.
			if (!basePath.endsWith(File.separator)) {
				basePath = basePath + File.separator;
			}
			Enumeration e = zipfile.entries();          
			while(e.hasMoreElements()) {
				ZipEntry entry = (ZipEntry) e.nextElement();
				MYLOGGER.log(Level.FINEST, "Extracting: " + outputDir + entry);  
				String entryPath = new File(outputDir + entry.getName()).getCanonicalPath();
				// An entry that resolves to the base folder itself, such as "./", has no trailing
				// separator, hence the second test. Rejected entries mark failure but extraction
				// goes on.
				if (!entryPath.startsWith(basePath) && !(entryPath + File.separator).equals(basePath)) {
					MYLOGGER.log(Level.SEVERE, "skipping entry outside the target dir '" + entry.getName() + "'");
					hasErrors = true;
					continue;
				}
				if (entry.isDirectory()) {
					File dir = new File(outputDir + entry);
					if (!dir.exists()){
						boolean success = dir.mkdirs();
						if (!success){
							MYLOGGER.log(Level.SEVERE, "failed to create dir '" + outputDir + entry + "'");
							hasErrors = true;
						}
					}
				}
				else {
					is = new BufferedInputStream(zipfile.getInputStream(entry));
					int count;
					byte data[] = new byte[BUFFER];

					// Missing parent folders are created, since archives may omit directory entries.
					new File(outputDir + entry.getName()).getParentFile().mkdirs();
					FileOutputStream fos = new FileOutputStream(outputDir + entry.getName());
					dest = new BufferedOutputStream(fos, BUFFER);
					while ((count = is.read(data, 0, BUFFER)) != -1) {
						dest.write(data, 0, count);
					}         
					dest.flush();

					// Streams are closed per entry, so the catch below only ever holds the latest
					// pair.
					dest.close();
					is.close();
				}
			}
		} catch (IOException e) {
			// Closing streams if error occurred
			if (dest != null) {
				try {
					dest.close();
				} catch (IOException e1) {
					MYLOGGER.log(Level.WARNING, e.getMessage(), e);
				}
			}
			if (is != null) {
				try {
					is.close();
				} catch (IOException e1) {
					MYLOGGER.log(Level.WARNING, e.getMessage(), e);
				}
			}
			// Rethrown after cleanup so invoke reports "Failed" rather than "Completed with
			// errors".
			throw e;
		} finally {
			if (zipfile != null) {
				zipfile.close();
			}
		}
		// False if any entry was skipped or a folder could not be created.
		return !hasErrors;

	}


	private static boolean unzipOnLinuxAIX(String targetDir, String file) throws InvokerException{

		IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
		if (extInvoker == null) {
			throw new InvokerException("Invokers is not initialized");
		}
		
		// The archive is copied from the exec folder into targetDir first; the commands below then
		// address targetDir + file. A missing trailing separator is added to targetDir for these
		// paths.
		extInvoker.transferFile(EXEC_LIB, file, targetDir, true, false);
		
		List<String> unzipCmd = new ArrayList<String>();
		unzipCmd.add("unzip");
		unzipCmd.add("-q");
		// -q suppresses listing and -o overwrites existing files without prompting, so the command
		// never waits for input.
		unzipCmd.add("-o");
		unzipCmd.add(withSeparator(targetDir) + file);
		unzipCmd.add("-d");
		unzipCmd.add(targetDir);
		
		//list to array of strings
		String[] cmdLineArray = unzipCmd.toArray(new String[0]);
		
		
		DDFResult_PD res = extInvoker.executeScript(cmdLineArray);
		
		// Only exit code 0 counts as success; stderr is not inspected.
		if (res.getReturnCode() == 0){
			return true;
		}
		return false;
	}
	
	private static boolean gunzipOnLinuxAIX(String targetDir, String file) throws InvokerException{

		IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
		if (extInvoker == null) {
			throw new InvokerException("Invokers is not initialized");
		}
		
		extInvoker.transferFile(EXEC_LIB, file, targetDir, true, false);
		
		List<String> gunzipCmd = new ArrayList<String>();
		gunzipCmd.add("gunzip");
		// -f forces overwrite. gunzip replaces "x.gz" with "x" in the same folder.
		gunzipCmd.add("-f");
		gunzipCmd.add(withSeparator(targetDir) + file);

		
		//list to array of strings
		String[] cmdLineArray = gunzipCmd.toArray(new String[0]);
		
		
		DDFResult_PD res = extInvoker.executeScript(cmdLineArray);
		
		if (res.getReturnCode() == 0){
			return true;
		}
		return false;
	}
	
	/**
	 * This method unzpi tar.gz file on Linux or AIX machines
	 * 
	 * @param targetDir The destination folder 
	 * @param file The file to unzip
	 * @param dsOsType The Director server OS type
	 * @return true if successful, otherwise false
	 * @throws InvokerException
	 */
	private static boolean untarOnLinuxAIX(String targetDir, String file, DDFConstants.OS_TYPES dsOsType) throws InvokerException{

		IExternalInvoker extInvoker = DDFCache.getExternalInvoker();
		if (extInvoker == null) {
			throw new InvokerException("Invokers is not initialized");
		}
		
		extInvoker.transferFile(EXEC_LIB, file, targetDir, true, false);
		
		//unzip file
		List<String> gunzipCmd = new ArrayList<String>();
		gunzipCmd.add("gunzip");
		gunzipCmd.add("-f");
		gunzipCmd.add(withSeparator(targetDir) + file);

		//list to array of strings
		String[] cmdLineArray = gunzipCmd.toArray(new String[0]);
		
		
		DDFResult_PD res = extInvoker.executeScript(cmdLineArray);
		
		if (res.getReturnCode() != 0){
			throw new InvokerException("failed to run command: gnuzip. " + res.getStderr());
		}
		
		//untar file
		String tarName=file.substring(0, file.lastIndexOf(".gz"));
		List<String> untarCmd = new ArrayList<String>();
		untarCmd.add("tar");
		// No -C is given, so tar extracts into the working directory of the executed command, not
		// into targetDir.
		untarCmd.add("-xf");
		untarCmd.add(withSeparator(targetDir) + tarName);

		//list to array of strings
		cmdLineArray = untarCmd.toArray(new String[0]);
		
		res = extInvoker.executeScript(cmdLineArray);
		
		if (res.getReturnCode() != 0){
			throw new InvokerException("failed to run command: tar. " + res.getStderr());
		}
		
		//copy unzipped folder to the target dir
		String name=file.substring(0, file.lastIndexOf(".tar"));
		// If targetDir contains the name as a whole folder, copy into its parent: "/opt/app/" with "app" gives
		// "/opt/", so the result lands at "/opt/app".
		int index=targetDir.lastIndexOf(name);
		int end=index+name.length();
		String parentDir;
		if (index==-1 || (index>0 && targetDir.charAt(index-1)!='/') || (end<targetDir.length() && targetDir.charAt(end)!='/')){
			parentDir=targetDir;
		}
		else{
			parentDir=targetDir.substring(0, index);
		}
		
		List<String> copyCmd = new ArrayList<String>();
		copyCmd.add("cp");
		copyCmd.add("-r");
		// -u on Linux copies only newer files; -f on AIX forces overwrite. Other OS types get
		// neither flag.
		if (DDFConstants.OS_TYPES.LINUX.equals(dsOsType)){
			copyCmd.add("-u");
		}
		else if (DDFConstants.OS_TYPES.AIX.equals(dsOsType)){
			copyCmd.add("-f");
		}
		copyCmd.add(name);
		copyCmd.add(parentDir);

		//list to array of strings
		cmdLineArray = copyCmd.toArray(new String[0]);
		
		res = extInvoker.executeScript(cmdLineArray);
		
		if (res.getReturnCode() != 0){
			throw new InvokerException("failed to run command: cp. " + res.getStderr());
		}
		
		//delete the unpacked folder
		List<String> rmCmd = new ArrayList<String>();
		//additional safety in case "name" value is weird for some reason
		if (!"/".equals(name)){
			rmCmd.add("rm");
			rmCmd.add("-rf");
			rmCmd.add(name);

			//list to array of strings
			cmdLineArray = rmCmd.toArray(new String[0]);
			
			// Cleanup is best effort: exceptions are swallowed and the return code is not checked.
			try{
				res = extInvoker.executeScript(cmdLineArray);
			}
			catch (Exception e) {
				//do nothing if this fails
			}
		}
		
		
		// Reached only when gunzip, tar and cp all exited with 0; any of them failing throws
		// instead.
		return true;
	}
	
	private static String withSeparator(String dir) {
		return dir.endsWith("/") ? dir : dir + "/";
	}
	
	
	
	
	
	
} //Unzip_bk
