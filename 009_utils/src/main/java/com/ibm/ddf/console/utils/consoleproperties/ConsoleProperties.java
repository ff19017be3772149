package com.ibm.ddf.console.utils.consoleproperties;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.utils.UtilitiesLogger;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * ConsoleProperties class.
 * 
 * This is a singelton extension of java Properties class, which main purpose
 * is to simply load the properties from the properties file
 * 
 * The extension allow the use of the Java extended ways to get properties
 * e.g., with default value as second argument
 * 
 * 
 */

@Copyright(Copyright.HEADER + "2013" + Copyright.FOOTER)
public class ConsoleProperties extends Properties 
{
	// generated id
	private static final long serialVersionUID = -4293751596532627783L;

	// singelton object
	private static ConsoleProperties properties = null;

	//private constructor
	private ConsoleProperties() 
	{
		loadProperties();
	}

	/**
	 * Get or create singelton properties instance, load properties file from
	 * DDFconsole.properties file from the classpath
	 * 
	 * @return ConsoleProperties object with DDF console properties
	 */
	public static synchronized ConsoleProperties getInstance() 
	{
		// The method is synchronized, so the properties file is loaded at most once, even when
		// first calls run concurrently.
		if ( properties == null ) 
			properties = new ConsoleProperties();

		return properties;
	}

	// load properties from DDFConsole.properties
	private void loadProperties() {
		try {
			// The file is looked up at the classpath root through this class's loader, not in the
			// working directory.
			InputStream in = getClass().getClassLoader().getResourceAsStream("DDFConsole.properties");
			// A missing file is only logged. The instance stays empty, and lookups then return
			// null or the given default.
			if (in == null) {
				UtilitiesLogger.getInstance().error("Properties file was not found");
				return;
			}
			load(in);
		} 
		catch (IOException e) {
			UtilitiesLogger.getInstance().error("Properties file was not found");
		}
	}
} 
	// end of ConsoleProperties
