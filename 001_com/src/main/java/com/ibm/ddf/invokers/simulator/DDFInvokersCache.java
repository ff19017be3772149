package com.ibm.ddf.invokers.simulator;

import com.ibm.ddf.utils.DDFLogUtils;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * cash for invokers there are two modes: 1. work with cash loaded from a file
 * 2. Save the cash to file at runtime - Work in "real" mode.
 *
 */

public final class DDFInvokersCache {

	public static final String DDF_PLUGIN_VERSION_KEY = "DDFPluginVersion";
	
	public static enum SimulationMode {READ,WRITE,}
	
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	private static final DDFInvokersCache myInstance = new DDFInvokersCache();

	private static SimulationMode simulationMode = null;
	
	private static String fileToLoadFrom = null;
	
	private Map<String, Object> dataCache = null;
	

	/**
	 * private constructor
	 */
	private DDFInvokersCache() {
	}

	/**
	 * this method returns the instance of the cache manager
	 */
	public static DDFInvokersCache getInstance() {
		return myInstance;
	}

	/**
	 * this method saves objects in the cache
	 * 
	 * @param key
	 * @param value
	 * @return return true if the method succeed
	 */
	public boolean put(String key, Object value) {

		MYLOGGER.log(Level.FINEST, "Putting data in cash for key="+key.replaceAll("-pw,.*?,", "-pw,XXXX,"));
		
		if (null == dataCache)
			initDataCache();
		
		dataCache.put(key, value);
		
		return true;
	}

	/**
	 * this method extracts objects from the cache
	 * 
	 * @param key
	 * @return return the object that belongs to the given key in the cache
	 */
	public Object get(String key) {

		MYLOGGER.log(Level.FINEST, "Getting data from cash for key="+key.replaceAll("-pw,.*?,", "-pw,XXXX,"));
		
		if (null == dataCache)
			initDataCache();
		
		return dataCache.get(key);
	}
	
	public boolean contains(String key) {
		
		return(dataCache.containsKey(key));
	}
	/**
	 * this method cleans up all the data in the cache
	 * 
	 */
	public void cleanInvokersCache() {

		dataCache = new HashMap<String, Object>();

		MYLOGGER.log(Level.INFO, "cleaning invokers cache");
	}
	
	public static void setFileToLoadFrom(String fileToLoadFrom) {
		
		DDFInvokersCache.fileToLoadFrom = fileToLoadFrom;
	}
	
	private void initDataCache() {
		
		if (SimulationMode.READ == simulationMode) {
			try {
				loadData();	
			} catch (Exception e) {
				DDFLogUtils.printAndLog(Level.SEVERE,
						">>error Loading the cache from the file " + fileToLoadFrom + e.getMessage());
				dataCache = new HashMap<String, Object>();				
			}		
		} else {

			dataCache = new HashMap<String, Object>();
			MYLOGGER.log(Level.INFO, "initialized invokers cache");	
		}
		
		
	}
	
	@SuppressWarnings("unchecked")
	private void loadData() throws FileNotFoundException, IOException, ClassNotFoundException {

		
		ObjectInputStream in = null;
		FileInputStream fileIn = null;

		try {

			fileIn = new FileInputStream(fileToLoadFrom);
			in = new ObjectInputStream(fileIn);
			Object obj = in.readObject();
			if (obj instanceof HashMap) {
				dataCache = (HashMap<String, Object>) obj;
			} else {
				throw new IOException("unexpected cache content in " + fileToLoadFrom);
			}

			DDFLogUtils.printAndLog(Level.INFO, ">>Loaded the cache from the file " +fileToLoadFrom);

		} finally {
			try {
				if (in != null)
					in.close();
				else if (fileIn != null)
					fileIn.close();
			} catch (IOException ex) {
				MYLOGGER.log(Level.FINEST, null, ex);
			}

		}

	}	
	
	public void saveCashData(String cashDumpFilePath) {

		if (SimulationMode.WRITE != simulationMode) {
			return;
		}

		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(
					cashDumpFilePath));
			out.writeObject(dataCache);
			DDFLogUtils.printAndLog(Level.INFO,">> Cash dump was written to \t\t\t" + cashDumpFilePath);

		} catch (Exception ex) {
			DDFLogUtils.printAndLog(Level.SEVERE,ex.getMessage());
		} finally {
			try {
				if (out != null) {
					out.flush();
					out.close();
				}
			} catch (IOException ex) {
				MYLOGGER.log(Level.FINEST, null, ex);
			}

		}

	}
	
	
	public static boolean isUsingSavedData() {
		
		if (SimulationMode.READ == simulationMode) {
			return true;
		}
		return false;
	}
	public static void setUseSavedCash() {
		
		simulationMode = SimulationMode.READ;
	}
	
	
	public static boolean isSaveCache() {
		
		if (SimulationMode.WRITE == simulationMode) {
			return true;
		}
		return false;
		
	}
	public static void setSaveCache() {
		
		simulationMode =  SimulationMode.WRITE;
	}
	

}
