package com.ibm.ddf.console.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Properties;
import java.util.logging.Level;

/**
 * Utilities class
 * 
 * This class provides common utilities operations
 * 
 */
@Copyright(Copyright.HEADER + "2013" + Copyright.FOOTER)
public class Utilities {

    /**
     * Identifies the DDF edition
     * 
     */
    public static enum SolutionType
    {
    	DDF_ISD("ddf_validator"),
    	NGP("ngp_validator");
    	
    	private final String value;
    	
    	private SolutionType(String value)
    	{
    		this.value = value;
    	}
    	
    	public String getValue()
    	{
    		return this.value;
    	}
    	
    	/**
    	 * The trimmed input must equal the value exactly, including case. Returns null when
    	 * nothing matches, and a null input throws NullPointerException.
    	 */
    	public static SolutionType getType(String strType)
        {
        	for(SolutionType op : SolutionType.values()){
    	    	if(op.getValue().equals(strType.trim())){
    	    		return op;
    	    	}
    		}
        	return null;
        }
    }
    
    /**
     * Loads SMDF product type from parameter. 
     * If parameter wasn't set, the default type will be loaded. 
     *
     * @return The SMDF product type
     */
    public static SolutionType loadProductType(){
    	String strType = null;
    	// An unset or unrecognised SMDF value gives DDF_ISD, so this method never returns null.
    	// For example "ngp_validator" and " ngp_validator " give NGP, but "NGP_VALIDATOR" gives
    	// DDF_ISD.
    	if(System.getProperty("SMDF")!=null){
    		strType = System.getProperty("SMDF");
    		//Parameter is set. Convert value to SolutionType
    		SolutionType ddfSolution = SolutionType.getType(strType);
        	if(ddfSolution == null){
        		//If an unknown parameter was set, then the DDF type will load by default.
        		return SolutionType.DDF_ISD;
        	}
        	else{
        		//Check the Type
        		switch(ddfSolution){
        		case DDF_ISD:
        			return SolutionType.DDF_ISD;
        			
        		case NGP:
        			return SolutionType.NGP;
        			
        		default:
        			//If an unknown Product type was set, then DDF should be loaded
        			return SolutionType.DDF_ISD;
        		}
        	}
    	}
    	//Parameter was not set. Load by default.
    	return SolutionType.DDF_ISD;
    }
    
    /**
     * Get the default logging level from the SMDF configuration file.
     * 
     * @return The log level, INFO if it can't be read.
     */
    public static Level getDefaultLogLevel(){
    	Properties prop = new Properties();
    	Level currentLogLevel = Level.INFO;
    	FileInputStream in = null;
		// A missing file, a missing log.level key (null then fails at toUpperCase) or an unknown
		// level name all leave INFO in place.
		try{
			in = new FileInputStream(new File(UtilityConstants.SMDF_CONFIG_FILE_PATH));
			prop.load(in);
			String levelString = prop.getProperty("log.level");
			
			// Upper-casing lets "fine" parse as FINE. Level.parse also accepts a numeric value
			// such as "800".
			currentLogLevel = Level.parse(levelString.toUpperCase());
		}
		catch(Exception e){
			//There is no possible to get log.level property.
			//If this occured, currentLogLevel should remain with the default level
		}
		finally{
			if(in != null){
				try{
					in.close();
				}
				catch(IOException e){
					//Nothing to do, the level was already read
				}
			}
		}
    	return currentLogLevel;
    }
    
    /**
     * Update /conf/smdfConfiguration.properties file log.level property with newlogLevel
     * @param newloglevel The new log level
     */
    public static void updateLogSettingsFile(String newloglevel){
    	BufferedReader reader = null;
    	BufferedWriter writer = null;
        try {
            // input
        	boolean changed = true;            

            reader = new BufferedReader( new InputStreamReader( new FileInputStream( UtilityConstants.SMDF_CONFIG_FILE_PATH ) ) );
            StringBuilder text = new StringBuilder();
            String line = null;
            while ( (line = reader.readLine()) != null ) {
            	if(line.trim().startsWith("log.level")){
            		// The match is by suffix, so with "INFO" the line "log.level = INFO" counts as
            		// up to date.
            		if(!line.trim().endsWith(newloglevel)){
            			//log.level is not uptodate
            			line = "log.level = " + newloglevel;
            		}
            		else{
            			changed = false;
            			break;
            		}
            	}
            	// Every kept line is re-added with the platform separator, because the whole file
            	// is rebuilt from this buffer.
            	line = line + System.getProperty("line.separator");
            	text.append(line);
            }

            // output
            if(changed){
              // Opening for output truncates the file, so this happens only after the full content
              // has been read into text.
              writer = new BufferedWriter( new OutputStreamWriter( new FileOutputStream( UtilityConstants.SMDF_CONFIG_FILE_PATH ) ) );
              writer.write( text.toString() );
              writer.flush();
            }
        }
        catch ( Exception exception ) {
        	String msg =  "Exception hanppend, The log.level " + newloglevel + " was not synchronized with /conf/smdfConfiguration.properties";
        	UtilitiesLogger.getInstance().warn(msg, exception );
        }
        finally {
            try {

                if( reader != null )
                    reader.close();

                if( writer != null )
                    writer.close();                
            }
            catch( IOException exception ) {
            	UtilitiesLogger.getInstance().warn("IOException: ", exception );
            }            
        }    	
    }
}
