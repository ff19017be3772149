/*
 * Finds how much disk space is free under the configured ds.path on the director system and
 * compares it with a threshold in megabytes. invoke reads the threshold property and chooses a
 * dir, Linux df or AIX df command by the director's OS type. It runs that command through the
 * external invoker's command client with the short timeout and parses stdout into whole megabytes.
 * It then stores FreeDiskSpace and a "true"/"false" DiskSpaceStatus on the state record. Any
 * exception is logged and yields "1".
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public final class CheckDSFreeDiskSpace implements IPDFunction {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	/**
	 * Bytes per megabyte, used to turn the byte count from Windows dir into the unit the df
	 * commands already report.
	 */
	private static final int MB = 1024 * 1024;
	/**
	 * "-B 1048576" makes Linux df count in 1 MB blocks, matching "-m" on AIX, and "-P" gives the
	 * POSIX one-line-per-filesystem layout. The trailing %s is not formatted; it is replaced as an
	 * array element.
	 */
	private static final String LINUX_CMD = "df -P -B 1048576 %s";
	private static final String AIX_CMD = "df -P -m %s";
	private static final String WINDOWS_CMD = "cmd";
	private static final String WINDOWS_DIR = "dir";
	private static final String DELIMITER = ";";
	
	private static final String  RET_VAL_FAIL        = "1";
    private static final String  RET_VAL_SUCCESS     = "0";
    private static final String  MSG_COMPLETED       = "completed successfully";
    private static final String  FREE_DISK_SPACE_SUCCSESS     	= "Free Disk Space determination succeeded";
	
	public static final String DISK_SPACE_FREE = "FreeDiskSpace";
	public static final String DISK_SPACE_STATUS = "DiskSpaceStatus";
	
    private static final String  DISK_SPACE_THRESHOLD     = "threshold";
    
    private static IPDFunction instance = null;

    private CheckDSFreeDiskSpace() {}
    
    public static synchronized IPDFunction getInstance() {
        if (instance == null) {
            instance = new CheckDSFreeDiskSpace();
        }
        return instance;
    }
	
	@Override
	public String help() {
        return "HELP: GetOs";
	}

	@Override
	public String invoke(StateRecord state, IStateProperty referenceRetriever) {

		try {
			
			//***********************************************************
			// Gets the selected state record threshold string property (property name: threshold)
			//***********************************************************
			Integer threshold = null;
			
			// A missing, non-string or non-integer threshold ends in the outer catch with "Invalid
			// threshold value".
			StateRecordProperty thresholdRecord = state.getProperty(DISK_SPACE_THRESHOLD);
			try {
				if (null == thresholdRecord || !thresholdRecord.getType().equals(StateRecordProperty.TYPE.string)) {
					throw new Exception();
				} else {
					threshold = Integer.parseInt(thresholdRecord.getSimpleValue());
				}
			} catch (Exception e) {
				MYLOGGER.log(Level.SEVERE, "Illegal " + DISK_SPACE_THRESHOLD + " value");
				throw new Exception("Invalid " + DISK_SPACE_THRESHOLD + " value", e);
			}
		
			
			//***********************************************************
			// Perform df (dir on Windows)
			//***********************************************************
			
	        ICommandClient client = DDFCache.getExternalInvoker().getCommandClient();
	        String[] cmd = null;
	        String freeSpaceStr = null;
		    Long freeSpace = null;
		    
		    // On Linux and AIX the path is a single argv element, so it needs no quotes; on
		    // Windows it is wrapped in quotes inside the cmd arguments.
		    String dsPath = DDFCache.getUserPrefsProps().getProperty("ds.path");
		    
	        switch(DDFCache.getSystemDirectorOsType()) {
	        case WINDOWS:
	        	cmd = new String[]{WINDOWS_CMD, "/c", WINDOWS_DIR, '"' + dsPath + '"'};
		        freeSpaceStr = client.invokeCommand(cmd ,DDFCache.getShortTimeout()).getStdout();

		        // Parses the dir summary line. For "3 Dir(s)  12,345,678,901 bytes free", cutting
		        // before the last " bytes free" and keeping the text after the last space gives
		        // "12,345,678,901". Stripping the commas gives 12345678901, and dividing by
		        // 1048576 truncates to 11773 MB.
		        freeSpaceStr =freeSpaceStr.substring(0, freeSpaceStr.lastIndexOf(" bytes free"));
		        freeSpaceStr =freeSpaceStr.substring(freeSpaceStr.lastIndexOf(' ') + 1, freeSpaceStr.length());
		        freeSpaceStr =freeSpaceStr.replaceAll(",", "");
		        freeSpace =  Long.parseLong(freeSpaceStr) / MB ;
		        freeSpaceStr = freeSpace.toString();
		        break;
	        case LINUX:
	        	// Splitting the template gives ["df","-P","-B","1048576","%s"], and the last
	        	// element is replaced by the path. String.valueOf turns a missing ds.path into the
	        	// text "null".
	        	cmd = LINUX_CMD.split(" ");
	        	cmd[cmd.length - 1] = String.valueOf(dsPath);
		        freeSpaceStr = client.invokeCommand(cmd ,DDFCache.getShortTimeout()).getStdout();
		        freeSpaceStr = processDfResponce(freeSpaceStr);
		        freeSpace =  Long.parseLong(freeSpaceStr);
		        break;
	        case AIX:
	        	cmd = AIX_CMD.split(" ");
	        	cmd[cmd.length - 1] = String.valueOf(dsPath);
		        freeSpaceStr = client.invokeCommand(cmd ,DDFCache.getShortTimeout()).getStdout();
		        freeSpaceStr = processDfResponce(freeSpaceStr);
		        freeSpace =  Long.parseLong(freeSpaceStr);
		        break;
	        // For any other OS type freeSpace stays null, so the comparison below throws while
	        // unboxing and the outer catch returns "1".
	        default:
	            MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + DDFCache.getSystemDirectorOsType());
	        }
	        
	        //***********************************************************
			// Save result of freeDiskSpace 
	        //***********************************************************
			
	        StateRecordProperty record = new StateRecordProperty(DISK_SPACE_FREE);
			record.setType(StateRecordProperty.TYPE.string);
			record.setSimpleValue(freeSpaceStr);
			state.addProperty(record);
			
			//***********************************************************
			// Perform and save comparison result
			//***********************************************************
			
			record = new StateRecordProperty(DISK_SPACE_STATUS);
			record.setType(StateRecordProperty.TYPE.string);
			// The threshold is inclusive: 11773 MB free against a threshold of 10000 gives "true",
			// and equal values also give "true".
			record.setSimpleValue(Boolean.valueOf((freeSpace >= threshold)).toString());
			state.addProperty(record);
			
			state.setOutput(MSG_COMPLETED);
			state.setDetails(FREE_DISK_SPACE_SUCCSESS);
			return RET_VAL_SUCCESS;
						
		} catch (Exception e) {
			// Only logs before returning "1"; no error property is added to the state here.
			MYLOGGER.log(Level.SEVERE, e.getMessage(), e);
			return RET_VAL_FAIL;
		}
	}
	
	private static String processDfResponce(String responce) {
		// Every run of whitespace, newlines included, becomes ";", so the header and data fields
		// form one flat list. For output ending "/dev/sda1 50000 20000 30000 40% /", the third
		// token from the end is "30000".
		responce = responce.replaceAll("\\s+", DELIMITER);
		String responceArr [] = responce.split(DELIMITER);
		// the available space is the third field from the end of the df -P output
		return responceArr[responceArr.length-3];
	}
}
