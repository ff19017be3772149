package com.ibm.ddf.console.utils.logging;

import com.ibm.ddf.console.utils.Copyright;

import java.io.File;

import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.xml.DOMConfigurator;

/**
 * DDFLogger class
 * 
 */			
@Copyright(Copyright.HEADER + "2013" + Copyright.FOOTER)
public class DDFLogger
{
	// initizlie log4j logger system

	static {
		// This runs once at class load, before any logger exists. The path is relative to the
		// working directory. Without the file, log4j keeps its existing configuration.
		String userDir = System.getProperty("user.dir");

		String log4jConfigFile = userDir + "/configuration/log4j.xml";
				
		File theFile = new File(log4jConfigFile);
		
		if (theFile.isFile()) {
			try {
				DOMConfigurator.configure(log4jConfigFile);
			} catch (Exception e) {
				// Configuration errors go to stderr only, and the class still loads.
				System.err.println("failed to load log4j settings from: "
						+ log4jConfigFile);
			}
		}
	}

	// log4j logger
	private Logger _logger; 

		
    // constructor with the specified Category Name
    public DDFLogger(String name) 
    { 
    	// log4j returns one logger per name, so DDFLogger instances built with the same name share
    	// a level and appenders.
    	_logger = Logger.getLogger(name);
    } 

    public void trace(Object message, Throwable t)
    {
    	_logger.trace(message, t);
    }    

    public void trace(Object message)
    {
    	_logger.trace(message);
    }    
    
    public void debug(Object message, Throwable t)
    {
    	_logger.debug(message, t);
    }    

    public void debug(Object message)
    {
    	_logger.debug(message);
    }    
    
    public void error(Object message, Throwable t)
    {
    	_logger.error(message, t);
    }    

    public void error(Object message)
    {
    	_logger.error(message);
    }    
    
    public void fatal(Object message, Throwable t)
    {
    	_logger.fatal(message, t);
    }    

    public void fatal(Object message)
    {
    	_logger.fatal(message);
    }    
    
    public void info(Object message, Throwable t)
    {
    	_logger.info(message, t);
    }    

    public void info(Object message)
    {
    	_logger.info(message);
    }    
    
    public void log(Priority priority, Object message, Throwable t)
    {
    	_logger.log(priority, message, t);
    }    

    public void log(Priority priority, Object message)
    {
    	_logger.log(priority, message);
    }    
    
    public void log(String callerFQCN, Priority level, Object message, Throwable t) 
    {
    	_logger.log(callerFQCN, level, message, t);
    }
    
    public void warn(Object message, Throwable t)
    {
    	_logger.warn(message, t);
    }    

    public void warn(Object message)
    {
    	_logger.warn(message);
    }   
    
    /**
     * Log an entry into the current method, using the DEBUG logging level.
     */
    public void entering() { 
        StackTraceElement currentElement = getCurrentStackElement();
        
    	// Logged at DEBUG, but the stack walk runs on every call even when DEBUG is off.
    	_logger.debug("Enter to " +   // NON-NLS-1
    			currentElement.getClassName() + "::" + currentElement.getMethodName());      // NON-NLS-1
    }
    
    /**
     * Log an entry into the current method, using the DEBUG logging level and including
     * a message string.  The message is prefixed with "Enter to".
     * 
     * @param msg a message to log along with the method entry message.
     */
    public void entering(String msg) { 
        StackTraceElement currentElement = getCurrentStackElement();
        
    	_logger.debug("Enter to " +   // NON-NLS-1
    			currentElement.getClassName() + "::" + currentElement.getMethodName() + " - " + msg);      // NON-NLS-1
    }
    
    /**
     * Log an entry into the current method, using the DEBUG logging level and including
     * a parameter.  The message is prefixed with "Enter to".
     * 
     * @param msg a parameter to log along with the method entry message.
     */
    public void entering(Object msg) { 
        // A single argument that is neither a String nor an array lands here. An Object[] argument
        // selects the varargs overload instead and is printed element by element.
        StackTraceElement currentElement = getCurrentStackElement();
        
    	_logger.debug("Enter to " +   // NON-NLS-1
    			currentElement.getClassName() + "::" + currentElement.getMethodName() + " - " + msg);      // NON-NLS-1
    }

    /**
     * Log an entry into the current method, using the DEBUG logging level and including
     * the given parameters.  The message is prefixed with "Enter to".
     * 
     * @param params parameters to log along with the method entry message.
     */
    public void entering(Object... params) { 
        StackTraceElement currentElement = getCurrentStackElement();
        
    	_logger.debug("Enter to " +   // NON-NLS-1
    			currentElement.getClassName() + "::" + currentElement.getMethodName() + " - " + getParamsString(params));      // NON-NLS-1
    }
    
    private static StackTraceElement getCurrentStackElement() {
        StackTraceElement[] traceElements = Thread.currentThread().getStackTrace();
        
        // Index 4 counts frames upward from Thread.getStackTrace, so the frame reported depends on
        // an exact call depth. Adding or removing a wrapper method shifts it, and a stack with
        // fewer than five frames throws ArrayIndexOutOfBoundsException.
        return traceElements[4];
    }
    
    /**
     * Log an exit from the current method, using the DEBUG logging level.
     */
    
    public void exiting() { 
        StackTraceElement currentElement = getCurrentStackElement();
        
    	_logger.debug("Exit from " +   // NON-NLS-1
    			currentElement.getClassName() + "::" + currentElement.getMethodName());      // NON-NLS-1
    }

    
    public void exiting(Object msg) { 
        StackTraceElement currentElement = getCurrentStackElement();

        _logger.debug("Exit from " +   // NON-NLS-1
    			currentElement.getClassName() + "::" + currentElement.getMethodName() + " - " + msg);      // NON-NLS-1
    }
    
    public void exiting(Object... params) { 
        StackTraceElement currentElement = getCurrentStackElement();

        _logger.debug("Exit from " +   // NON-NLS-1
    			currentElement.getClassName() + "::" + currentElement.getMethodName() + " - " + getParamsString(params));      // NON-NLS-1
    }
    
    
    /**
     * Log an exception being thrown, using the ERROR logging level.
     *  
     * @param throwable exception being thrown.
     */
    public void throwing(Throwable throwable) { 
    	// Logged at ERROR with no message text of its own, so all the detail comes from the
    	// throwable.
    	_logger.error(null, throwable);
    }
    
    // return string containing toString() of the params specified (including "null" for null params)
	private String getParamsString(Object... params) {
	
		// Joins the arguments with ", ", and null elements print as "null". For example (1, null,
		// "a") gives "1, null, a", and an empty array gives "".
		String s = "";
		for (int i=0; i< params.length; i++) {
			if (i > 0 ) {
				s += ", ";
			}
			s += params[i];
		}
		return s;
	}

} 
	// end of DDFLogger
