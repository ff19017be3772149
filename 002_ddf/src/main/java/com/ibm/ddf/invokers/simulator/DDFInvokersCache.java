package com.ibm.ddf.invokers.simulator;

import com.ibm.ddf.console.utils.Copyright;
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
 * Process-wide singleton holding recorded invoker results. The static mode decides how the map is
 * filled: READ fills it from a serialized file, WRITE starts empty and can be dumped. With no mode
 * set it starts empty and is never saved.
 */
@Copyright(value = "\n\nLicensed Materials - Property of IBM\n\n" +
		"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" +
		"US Government Users Restricted Rights - Use, duplication or\n" +
		"disclosure restricted by GSA ADP Schedule Contract with\n" +
		"IBM Corp.\n\n\n")
public final class DDFInvokersCache {
		
	public static final String DDF_PLUGIN_VERSION_KEY = "DDFPluginVersion";
	
	public enum SimulationMode{
		READ, WRITE
	}
	
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	private static final DDFInvokersCache myInstance = new DDFInvokersCache();
	private static SimulationMode simulationMode = null;
	private static String fileToLoadFrom = null;
	private Map<String, Object> dataCache = null; 
	
	private DDFInvokersCache(){		
	}
	
	public static DDFInvokersCache getInstance(){
		return myInstance;
	}
	/**
	 * Put the key\data in the cache.
	 * @param key - the key to put data in it
	 * @param value - the Object that we want to put in the key of the cache
	 * @return always true
	 */
	public boolean put(String key, Object value){
		// The map is created lazily, so the mode and file must be set through the static setters
		// before first use.
		if(null == dataCache){
			initDataCache();
		}
		
		dataCache.put(key, value);
		
		return true;
	}
	
	/**
	 * Returns the value stored under the key, initializing the cache first if needed.
	 * @param key - the key to take data from it
	 * @return the object that is in the key if exist, null otherwise
	 */
	public Object get(String key){
		 if(null == dataCache) {
			 initDataCache();
		 }
		 return dataCache.get(key);
	}
	
	/**
	 * checks if the key defined in the cache
	 * @param key - the key to look for
	 * @return true if the cache holds the key
	 */
	public boolean contains(String key){
		return dataCache.containsKey(key);		
	}
	
	/**
	 * Clean the cache.
	 */
	public void cleanInvokersCache(){
		// Replaces the map outright and does not reload from the file, even in READ mode.
		dataCache = new HashMap<String, Object>();
		MYLOGGER.log(Level.INFO, "cleaning invokers cache");		
	}
	
	public static void setFileToLoadFrom(String fileToLoadFrom) {
		DDFInvokersCache.fileToLoadFrom = fileToLoadFrom;
	}

	/**
	 * A failed load is logged and replaced by an empty map, so in READ mode every later lookup
	 * misses instead of failing here.
	 */
	private void initDataCache(){
		if(SimulationMode.READ == simulationMode){
			try {
				loadData();
			} catch(Exception e) {
				DDFLogUtils.printAndLog(Level.SEVERE, ">>error Loading the cache from the file "+ fileToLoadFrom + e.getMessage());
				dataCache = new HashMap<String, Object>();
			}
		}
		else{
			dataCache = new HashMap<String, Object>();
			MYLOGGER.log(Level.INFO, "initialized invokers cache");	
		}
	}
	
	/**
	 * Load data from file to memory
	 * @throws ClassNotFoundException
	 * @throws IOException
	 * @throws FileNotFoundException
	 */
	private void loadData() throws FileNotFoundException, IOException, ClassNotFoundException{
    	ObjectInputStream in = null;
    	FileInputStream fileIn = null;
    	try {
    		fileIn = new FileInputStream(fileToLoadFrom);
    		in = new ObjectInputStream(fileIn);
    		Object obj = in.readObject();
        	// An object of another type is rejected with an IOException.
        	if(obj instanceof HashMap<?, ?>){     		
        		dataCache = (HashMap<String, Object>)obj ;
        	} else {
        		throw new IOException("unexpected cache content in " + fileToLoadFrom);
        	}
        	DDFLogUtils.printAndLog(Level.INFO, ">>Loaded the cache from the file "+ fileToLoadFrom);
    	} finally { 
    		try {
    			if (in != null) {
    				in.close();
    			} else if (fileIn != null) {
    				fileIn.close();
    			}
    		}
    		catch (IOException ex) {
    			MYLOGGER.log(Level.FINEST,"***IO Exception occured when close the file: " + fileToLoadFrom +"***", ex); 
    		}
    	}
	}	
	
	
	
	/**
	 * Writes the cache to the given file, only when in WRITE simulation mode.
	 * @param cashDumpFilePath - the file to write the cache to
	 */
	public void saveCashData(String cashDumpFilePath) {
		// Only WRITE mode persists. READ and an unset mode return without touching the file.
		if(SimulationMode.WRITE != simulationMode){
			return;
		}			
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(cashDumpFilePath));
			// The whole map is written as one object, which is the single HashMap that loadData
			// reads back.
			out.writeObject(dataCache);
			DDFLogUtils.printAndLog(Level.INFO, ">> Cash dump was written to \t\t\t"+cashDumpFilePath);
	    }
	    catch(Exception ex) {
	    	DDFLogUtils.printAndLog(Level.SEVERE, ex.getMessage());
	    }
	    finally { 
	    	try {
	    		if (out != null) {
	    			out.flush();
	    			out.close();
	    		}
	    	}
	    	catch (IOException ex) {
	    		MYLOGGER.log(Level.FINEST,"***IO Exception occured when close the file: +" + cashDumpFilePath +"***", ex); 
	    	}
	    }
	}

	public static boolean isUsingSavedData(){
		if(SimulationMode.READ == simulationMode){
			return true;
		}
		return false;
	}
	
	/**
	 * READ and WRITE are exclusive: each setter overwrites the other's mode.
	 */
	public static void setUseSavedCash(){
		simulationMode = SimulationMode.READ;
	}
	
	public static boolean isSaveCache() {
		if(SimulationMode.WRITE == simulationMode){
			return true;
		}
		return false;
	}
	
	public static void setSaveCache(){
		simulationMode = SimulationMode.WRITE;
	}
}
