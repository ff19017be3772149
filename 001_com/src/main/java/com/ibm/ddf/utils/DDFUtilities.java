package com.ibm.ddf.utils;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.consistency.rule.RelationshipRecord;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@Copyright
		(
					"\n\n" +
					"Licensed Materials - Property of IBM\n\n" +
					"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" +
					"US Government Users Restricted Rights - Use, duplication or\n" +
					"disclosure restricted by GSA ADP Schedule Contract with\n" +
					"IBM Corp.\n\n\n"
		)
public class DDFUtilities
{
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private static final int BUFF_SIZE = 1024;
	
	// Director server's IP address, resolved lazily
	private static String DSIPAddress = "";
	
	public static Object getPropValue(ResourceInstance pResource, String pPropID)
	{
		ResourceProperty property = pResource.getProperty(pPropID);
		
		// A property that is missing yields null, the same as a property whose value is null.
		return (property == null ? null : property.getValueObject());
	}
	
	public static void getIpAddressFromResource(ResourceInstance pResource)
	{
		String[] ipResult = null;
		String[] hostnameResult = null;
		
		// get IP address from the resource
		String ipAdress[] = (String[]) getPropValue(pResource,"IPv4Address");
		if(ipAdress != null && ipAdress.length > 0)
		{
			ipResult = ipAdress;
		}

		// If ip not found, try manually from the PrimaryHostname field
		if(ipResult == null)
		{
			String hostname = (String) getPropValue(pResource, "PrimaryHostname");
			// add a check in case hostname is NULL (can cause exceptions for third-party resources)
			if (hostname != null && hostname.length() > 0)
			{
				if(isIPAddress(hostname))
				{
					ipResult = new String[] { hostname };
				}
			}
		}

		if(ipResult == null)
		{
			String name = (String) getPropValue(pResource, "Name");
			if (name != null && name.length() > 0)
			{
				if(isIPAddress(name))
				{
					ipResult =  new String[] { name };
				}
			}
		}

		// if found, indicate and return, otherwise continue to get Hostname property
		if (ipResult != null)
		{
			try
			{
				// Type 20 falls in the array group of isArrayType, which matches the String[]
				// value.
				pResource.setProperty(new ResourceProperty(
					"DDF_IPv4Address", ipResult, 20));
			}
			catch (ResourceException e)
			{
				MYLOGGER.log(Level.WARNING, "*** Unable to persist " +
					"DDF_IPv4Address" + " property in resource: " +
					pResource + " ***", e);
			}

			// Once an IP address is stored, DDF_Hostname is not set.
			return;
		}

		// get Hostname property from the resource
		String hostnames[] = (String[]) getPropValue(pResource,
			"HostName");
		if (hostnames != null && hostnames.length > 0)
		{
			hostnameResult = hostnames;
		}

		// if still not found getting the Hostname property from the resource,
		// try to get the hostname from the field PrimaryHostname
		if (hostnameResult == null)
		{
			String hostname = (String) getPropValue(pResource,
				"PrimaryHostname");
			// add a check in case hostname is NULL (can cause exceptions for third-party resources)
			if (hostname != null && hostname.length() > 0)
			{
				hostnameResult = new String[] { hostname };
			}
		}

		if (hostnameResult == null)
		{
			String name = (String) getPropValue(pResource, "Name");
			if (name != null && name.length() > 0)
			{
				hostnameResult =  new String[] { name };
			}
		}

		// if found, store it in the resource
		if (hostnameResult != null)
		{
			try
			{
				pResource.setProperty(new ResourceProperty(
					"DDF_Hostname", hostnameResult, 20));
			}
			catch (ResourceException e)
			{
				MYLOGGER.log(Level.WARNING, "*** Unable to persist " +
					"DDF_Hostname" + " property in resource: " +
					pResource + " ***", e);
			}
		}
	}
	
	/** 
	 * Determine whether a host name given as a string is an IP address or a host name
	 */
	public static boolean isIPAddress(String ipAddress)
	{
		final Pattern pattern = Pattern.compile("([\\d]+\\.[\\d]+\\.[\\d]+\\.[\\d]+)");
		Matcher matcher = pattern.matcher(ipAddress);
		return matcher.matches();		
	}
	
	/**
	 * Utility method that enables a host name retrieve an IP address
	 */
	public static String getIPFromHostname(String pHostName) 
	{
		String ipAddress = null;
		
		try 
		{
			// An IP literal is returned as given without a lookup; null is returned when
			// resolution fails.
			InetAddress inet = InetAddress.getByName(pHostName);
			ipAddress = inet.getHostAddress();
		} 
		catch (UnknownHostException e) 
		{
			MYLOGGER.log(Level.WARNING,
				"*** Unable to retrieve IP address from HostName: " +
				pHostName + " ***", e);
		}
	
		return ipAddress;
	}
	
	
	/**
	 * This method loads the properties file into memory and returns them.  It throws
	 * an IOException, should it fail.
	 * 
	 * @param pPropsFilePath	-	string containing the path to the properties file.
	 */
	public static DDFProperties loadProps(String pPropsFilePath)
		throws IOException
	{
		InputStream in = null;
		DDFProperties props = null;

		try
		{
			in = DDFUtilities.class.getClassLoader().getResourceAsStream(pPropsFilePath);
            
			// A file missing at its path is read from the default directory, where
			// validatePrefsFilePath also finds it.
			if(in == null)
			{
				in = new FileInputStream(new File(pPropsFilePath).exists() ? pPropsFilePath
						: constructDefaultPropertyFilePath(pPropsFilePath));
			}
			
			props = new DDFProperties();
			props.load(in);
			
			//if communication is local, ensure the hostname is set to "localhost"
			if("local".equals(props.getProperty("communication")))
			{
				props.setProperty("ds.hostname", "localhost");
			}
		}
		catch(FileNotFoundException e)
		{
			String msg = "Property file " + pPropsFilePath + 
			" does not exist, is a directory rather than "   +
			"a regular file, or for some other reason cannot be opened for reading";
			MYLOGGER.log(Level.SEVERE, msg, e);
			throw e;
		}
		catch(IOException e)
		{		
			String msg = "An IO Exception occurred when attempting to read from Property file " + pPropsFilePath + ".";
			MYLOGGER.log(Level.SEVERE, msg, e);
			throw e;
		}
		finally
		{
			try
			{
				if (in != null)
				{
					in.close();
				}
			}
			catch (IOException e)
			{
				// A failure to close only logs at FINEST; the loaded properties are still
				// returned.
				MYLOGGER.log(Level.FINEST, "***IO Exception occurred when to close the file: " + pPropsFilePath + "***", e);
			}
		}
		
		return props;
	}
	
	/**
	 * Returns 0 if the path exists as given, 1 if the path given was not usable
	 * but the properties file was found in the default directory, and -1 if
	 * the path could not be found at all.
	 */
	public static int validatePropertyFilePath(String path, String pathType)
	{ 
		int returnCode = 0;
		boolean pathArgIsInvalid = false;
		String checkedPath = null;
		
		if (path != null && !path.equals(""))
		{	
			// A path without a separator is treated as a bare file name; e.g. "prefs.properties"
			// is looked up in DIRECTORY_PATH_DEFAULT and returns 1 if it is found there.
			if (path.indexOf(File.separator) != -1)
			{	
				checkedPath = path;
			}
			else
			{
				pathArgIsInvalid = true;
				checkedPath = constructDefaultPropertyFilePath(path);
			}	
		}		 	
		else 
		{
			pathArgIsInvalid = true;
			checkedPath = constructDefaultPropertyFilePath("");
		}
		
		boolean pathExists = pathExists(checkedPath, pathType);
		
		if (pathExists)
		{
			if (pathArgIsInvalid)
			{
				returnCode = 1;
			}
		} 
		else
		{
			returnCode = -1;
			
			// Only an explicit path gets a second try in the default directory; the default
			// location was already checked for other input.
			if (!pathArgIsInvalid)
			{
				checkedPath = constructDefaultPropertyFilePath(path);
				pathExists = pathExists(checkedPath, pathType);
					
				if(pathExists)
				{
					returnCode = 1;
				}
			}
		}
		
		return returnCode;
	}
	
	
	/**
	 * Construct the default properties file path using the default directory,
	 * DIRECTORY_PATH_DEFAULT, and the file separator defined by the OS be it windows
	 * or Unix based.
	 */
	private static String constructDefaultPropertyFilePath(String pathArg)
	{
		String defaultPath = null;
		
		if (pathArg != null && (pathArg.endsWith(".properties") || pathArg.endsWith(".txt")))
		{
			// Without a separator, lastIndexOf gives -1 and the whole argument is used as the file
			// name.
			int fileNameIndex = pathArg.lastIndexOf(File.separator);
			String fileName = pathArg.substring(fileNameIndex + 1);
				
			if (DDFConstants.DIRECTORY_PATH_DEFAULT.endsWith(File.separator))
			{
				defaultPath = DDFConstants.DIRECTORY_PATH_DEFAULT + fileName;
			} 
			else
			{
				defaultPath = DDFConstants.DIRECTORY_PATH_DEFAULT + File.separator + fileName;
			}
		} 
		else
		{
			// Names without a .properties or .txt ending resolve to the default directory itself.
			defaultPath = DDFConstants.DIRECTORY_PATH_DEFAULT;
		}
		
		return defaultPath;
	}
	
	/**
	 * Tests if the path exists by checking whether a file/directory representation of the path
	 * exists.  Returns true if the property file or directory exists, and false otherwise.
	 */
	private static boolean pathExists(String path, String pathType)
	{
		boolean pathExists = true;
	
		File pathFile = new File(path);
			
		// A pathType other than "file" or "directory" is not checked, and the result is always
		// true.
		if (pathType.equals("file"))
		{
			//Check to see if the property file exists				
			if (!pathFile.exists() || (pathFile.exists() && !pathFile.isFile()))
			{
				pathExists = false;
			}				
		} 
		//else it's a Directory
		else if (pathType.equals("directory"))
		{		
			//Check to see if dir path exists
			if (!pathFile.exists() || (pathFile.exists() && !pathFile.isDirectory()))
			{
				pathExists = false;
			}			
		}
	
		return pathExists;
	}

	
	/**
	 * Tests whether input string is hexadecimal.
	 */
	public static boolean isHexadecimal(String str)
	{
		if (null == str || str.isEmpty())
			return false;
	
		// Only uppercase letters are accepted; "1A3F" is checked against [A-F0-9]{4}, while "1a3f"
		// returns false.
		String pattern = "[A-F0-9]{" + str.length() + "}"; //$NON-NLS-1$ //$NON-NLS-2$
	
		Pattern pat = Pattern.compile(pattern);
		Matcher match = pat.matcher(str);
		return match.matches();
	}
	
	/**
	 * Returns true if object is null, or if it is a String
	 * and it's equal to an empty value.
	 */
	public static boolean isEmptySimple(Object value)
	{
		if(value == null)
		{
			return true;
		}
		else if (value instanceof String)
		{
			String strVal = (String)value;
			return strVal.isEmpty();
		}
		else
		{
			return false;
		}
	}
	
	/**
	 * Returns true if each object in array is a null, or if the underlying simple type
	 * is equal to an empty value.
	 * 
	 */
	public static boolean isEmptyArray(Object[] values)
	{
		boolean result = true; // Empty array is considered all empty
		
		// values must not be null; an empty array counts as all empty.
		if(values.length == 0)
		{
			return result;
		}
		for(Object value : values)
		{
			// Non-String values that are not null, such as Integer 0, count as non-empty.
			if(isEmptySimple(value) == false)
			{
				result = false;
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Returns true if the property type is an array type.
	 */
	public static boolean isArrayType(ResourceProperty property) throws InvokerException
	{
		// Any type code not listed here throws instead of defaulting to simple.
		switch(property.getType())
		{
			// simple types
			case ResourceProperty.STRING:
			case ResourceProperty.DATETIME:
			case ResourceProperty.BYTE:
			case ResourceProperty.SHORT:
			case ResourceProperty.INT:
			case ResourceProperty.LONG:
			case ResourceProperty.UBYTE:
			case ResourceProperty.USHORT:
			case ResourceProperty.UINT:
			case ResourceProperty.ULONG:
			case ResourceProperty.FLOAT:
			case ResourceProperty.DOUBLE:
				return false;
			
			// array types
			case ResourceProperty.STRINGARRAY:
			case ResourceProperty.INTARRAY:
			case ResourceProperty.LONGARRAY:
			case ResourceProperty.BYTEARRAY:
			case ResourceProperty.SHORTARRAY:
			case ResourceProperty.BOOLEANARRAY:
			case ResourceProperty.DOUBLEARRAY:
			case ResourceProperty.FLOATARRAY:
			case ResourceProperty.UBYTEARRAY:
			case ResourceProperty.USHORTARRAY:
			case ResourceProperty.UINTARRAY:
			case ResourceProperty.ULONGARRAY:
				return true;
				
			default:
				throw new InvokerException("*** Unrecognized property type: " +
					property.getType() + " ***");
		}
	}

	
	/**
	 * Method used to unzip a zipfile
	 * @param zis - ZipInputStream 
	 * @param destinationname - The location where the unzipped file is to be stored 
	 * @throws IOException
	 */
	public static void unzip(ZipInputStream zis, String destinationname) throws IOException{
		
		
			final byte buffer[] = new byte[DDFUtilities.BUFF_SIZE];
			
			ZipEntry zipEntry = zis.getNextEntry();
			int length = 0;
			
			/* 
			 * loop over the zip entries and stop at an entry without parent directory that is a directory itself.
			 * Warning : Will stop loading even if there is another zip entry after it
			 */
			try {
			while (zipEntry!= null){
				
				// get the entry name
				String entryName = zipEntry.getName();
				
				// get the parent directory from the entries name
				File newFile = new File(entryName);
				String directory = newFile.getParent();
				
				if(directory == null)
				{
					// File.isDirectory() checks the file system relative to the working directory,
					// not the zip entry itself, so this stop only fires when a top-level entry
					// name happens to match an existing local directory.
					if(newFile.isDirectory()) {
						break;
					}
				}
				
				if (!isEntryInsideDestination(entryName)) {
					throw new IOException("Zip entry resolves outside of the destination directory: " + entryName);
				}
				
				// create the output stream to the directory of where the file is to be written
				File outFile = new File(destinationname+entryName);
				if (zipEntry.isDirectory()) {
					outFile.mkdirs();
					zis.closeEntry();
					zipEntry = zis.getNextEntry();
					continue;
				}
				if (outFile.getParentFile() != null) {
					outFile.getParentFile().mkdirs();
				}
				FileOutputStream fileOutputStream = new FileOutputStream(outFile);
				try {
				
				// copy the file entries to the absolute directory
				while ((length = zis.read(buffer, 0, BUFF_SIZE)) != -1) {
					fileOutputStream.write(buffer, 0, length);
				}
				} finally {
					fileOutputStream.close();
				}
				zis.closeEntry();
				
				// load the filestream with the next entry
				zipEntry = zis.getNextEntry();
			}
			} finally {
				// The caller's stream is always closed here, also when extraction fails.
				zis.close();
			}
	}
	
	/**
	 * Returns true if the zip entry name is a relative path that stays below
	 * the directory it is extracted into.
	 */
	private static boolean isEntryInsideDestination(String entryName)
	{
		try
		{
			// Normalize before checking, so "a/../../x" becomes "../x" and is rejected; an
			// absolute name or one with a root such as "/etc/x" is rejected too.
			Path entryPath = Paths.get(entryName).normalize();
			return !entryPath.isAbsolute() && entryPath.getRoot() == null && !entryPath.startsWith("..");
		}
		catch (InvalidPathException e)
		{
			return false;
		}
	}
	
	/**
	 * Converts from array of resources into resource ID indexed map, preserving order
	 */
	public static Map<String,ResourceInstance> arrayToMapByUniqueKey(ResourceInstance[] array) {
			
		Map<String,ResourceInstance> byUniqueKey = new LinkedHashMap<String,ResourceInstance>();
			
			if(array != null && array.length > 0) {
				
				for(ResourceInstance resource : array) {
					
					// A duplicate resource ID replaces the earlier value but keeps the first
					// insertion position.
					byUniqueKey.put(resource.getResourceId(), resource);
				}
			}
			
			return byUniqueKey;	
		}
	
	
	/**
	 * 
	 * @param relationships relationship instances from which will extract the relationships which match the resource with resource key (resourceGuid).
	 * @param position 		resource position within relationship
	 * @param resourceGuid	resource unique key
	 * @return Returns list of relationships where resourceGuid is at position
	 */
	public static List<RelationshipInstance> getRelationshipInstance (
			RelationshipInstance[] relationships, RelationshipRecord.ValidatorPosition position, String resourceGuid)
	{
		
		/*
		 * If SRC_GUID matches, and the resource is in the SRC position, return the relationship.
		 * If TGT_GUID matches, and the resource is in the TGT position, return the relationship.
		 */
		List<RelationshipInstance> result = new ArrayList<RelationshipInstance>();
		
		if(relationships != null && relationships.length != 0)
		{			
			for(RelationshipInstance rel: relationships)
			{	
				// A position other than SOURCE or TARGET matches nothing.
				if (	( position == RelationshipRecord.ValidatorPosition.SOURCE && resourceGuid.equals(rel.getSrcGuid()) ) ||
						( position == RelationshipRecord.ValidatorPosition.TARGET && resourceGuid.equals(rel.getTgtGuid()) )
					)
				{
					result.add(rel);
				}
			}
			
			// A new list is always returned, never null, and it is empty when there are no
			// relationships.
			return result;
		}
		else
		{
			return result;
		}
	}
	
	
	/**
	 * Checks whether the given resource is hosted on the local Director.
	 * If the resource's IPv4Address values contain the IP address of the Director, then
	 * the resource is hosted on the same Director.
	 */
	public static boolean isLocalMEP(ResourceInstance resource)
	{
		String ips[] = (String[]) getPropValue(resource, "IPv4Address");
		if( ips == null || ips.length == 0) {
			return false;
		} else {
			List<String> resourceIPs = Arrays.asList(ips);
			// The resolved address is cached for later calls; a failed lookup stores "", so the
			// next call retries it.
			synchronized (DDFUtilities.class) {
				// If the IP address of the Director is not set, retrieve it through the Cache
				if(DDFUtilities.DSIPAddress.isEmpty()){
					String addr = getIPFromHostname(DDFCache.getDirectorIPAddress());
					DDFUtilities.DSIPAddress = (null == addr ? "" : addr);
				}
			}
			if(resourceIPs.contains(DDFUtilities.DSIPAddress))
				return true;
			else
				return false;
		}
	}
	
	/**
	 * Return the path where smcli is located
	 * 
	 */
	public static String getDirCliLocation() 
	{
		String dsPath = DDFCache.getUserPrefsProps().getProperty(
			"ds.path");
		String fullPathLocation;
		
		// Requires a non-empty ds.path; a leading '/' selects Unix separators, otherwise
		// backslashes are used, e.g. "/opt/x" gives "/opt/x/bin/smcli".
		if (dsPath.charAt(0) == '/') 
		{
			fullPathLocation = dsPath + "/" + "bin" + "/" + "smcli";
		} 
		else 
		{
			fullPathLocation = dsPath + "\\" + "bin" + "\\" + "smcli";
		}
		
	    return fullPathLocation;
	 }
	
	/**
	 * Return the User credential of the connecting user
	 * 
	 */
	public static String[] getDirCliCredentials() 
	{
		String username = DDFCache.getUserPrefsProps().getProperty("ds.username");
		String password = DDFCache.getUserPrefsProps().getProperty("ds.password");

		if (username == null	|| username.isEmpty() || password == null || password.isEmpty() ||
		    username.equals("\"\"") || password.equals("\"\""))
		{
			// clear out any empty option for smcli
			return new String[0];
		} 
		else
		{
			return new String[] { "-user", username, "-pw", password };
		}
	}
	
	/**
	 * Masks password keywords of command argument with value "xxxx".
	 * 
	 * @param command	command with possible password keywords
	 * @return 			list of string comprising command with masked password values
	 */
	public static List<String> prepareCommandToLog(String[] command)
	{
		// copy containing log safe commands
		String[] cmd = Arrays.copyOf(command, command.length);
		// The list is backed by the copy, so set() leaves the caller's array unchanged, and the
		// returned list has a fixed size.
		List<String> cmdToLog = Arrays.asList(cmd);
		String[] possiblePasswordKeys = { "password", /*pw may appear to be user-password in some commands:*/ "pw", "passwd", "pass" };
		
		for(int i = 0; i < cmdToLog.size(); i++)
		{
			String arg = cmdToLog.get(i);
			
			if(arg == null)
			{
				continue;
			}
			
			String argLowerCase = arg.toLowerCase();
			
			for(String keyword: possiblePasswordKeys)
			{	
				// argLowerCase may contain possible password keywords
				if(argLowerCase.indexOf(keyword) != -1)
				{
					int indexEq = argLowerCase.indexOf("=");
					
					// password parameter is in the form: "password=***** or passwd=**** or pass=****"
					if(indexEq != -1)
					{
						// retrieve password keyword from command argument and overwrite the password value with "xxxx"
						// e.g. password=123456 -> password=xxxx
						String key = arg.substring(0, indexEq);
						cmdToLog.set(i, key + "=xxxx");
						break;
					}
					
					// if there is a argument after keyword then it is clearly the password value (check if no other option is next: starts with "-"), so replace it with "xxxx" and skip it
					if((i+1) < cmdToLog.size() && cmdToLog.get(i+1).startsWith("-") == false)
					{
						i++;
						cmdToLog.set(i, "xxxx");
					}
					
					break;
				}
			}
			
		}
		
		// logging the command with masked value of password for -p option
		if(cmdToLog.contains(getDirCliLocation()) && cmdToLog.contains("-p") == true)
		{
			int index = cmdToLog.indexOf("-p");
			cmdToLog.set(index+1, "xxxx");
		}
		
		return cmdToLog;
	}
	
	
	public static boolean parseHMSResult(String commandOutput) throws InvokerException
	{
		MYLOGGER.info("Entering isDSGlobal() " + commandOutput); //$NON-NLS-1$
		if (commandOutput == null || commandOutput.isEmpty()) {
			String errMsg = "*** Unable to determine whether Director is global or not. Command stdout is emtpy ***";
			MYLOGGER.severe(errMsg);
			throw new InvokerException("*** " + errMsg + " ***");
		}
		BufferedReader reader = new BufferedReader(new StringReader(commandOutput));
		try {
			String line;
			while( ((line = reader.readLine()) != null))
			{
				Matcher isGlobalMatcher6211 = DDFConstants.isGlobalPattern6211.matcher(line);
				Matcher isGlobalMatcher6300 = DDFConstants.isGlobalPattern6300.matcher(line);
				
				Matcher notGlobalMatcher6211 = DDFConstants.notGlobalPattern6211.matcher(line);
				Matcher notGlobalMatcher6300 = DDFConstants.notGlobalPattern6300.matcher(line);
				// The first line that matches any pattern decides; on a single line the "is
				// global" patterns are checked before the "not global" ones.
				if (isGlobalMatcher6211.matches() || isGlobalMatcher6300.matches()) {
					boolean isGlobal = true;
					MYLOGGER.info("Exiting isDSGlobal() " + isGlobal); //$NON-NLS-1$
					return isGlobal;
				} else if (notGlobalMatcher6211.matches() || notGlobalMatcher6300.matches()) {
					boolean isGlobal = false;
					MYLOGGER.info("Exiting isDSGlobal() " + isGlobal); //$NON-NLS-1$
					return isGlobal;
				}
			}
		} catch (IOException e) {
			String errMsg = "*** IOException thrown while reading from Director HMS command output: " + commandOutput
					+ "***";
			MYLOGGER.severe(errMsg);
			throw new InvokerException("*** " + errMsg + " ***", e);
		}
		// Reached when no line matched, so unrecognized output always throws rather than
		// defaulting to either answer.
		String errMsg = "*** Unable to determine whether Director is global or not. No matching pattern for this command stdout ***";
		MYLOGGER.severe(errMsg);
		throw new InvokerException("*** " + errMsg + " ***");
	}

	/**
	 * Checks whether the preferences property file exists. If not, it is
	 * searched in the default directory, and a warning message is provided
	 * when it is found there.
	 * 
	 * @param filePath
	 *            - string containing the preference properties file path
	 * @return false if the file could not be found at all
	 */
	public static boolean validatePrefsFilePath(String filePath)
	{
		String msg = null;
		int returnCode = validatePropertyFilePath(filePath, "file");

		// Return code 1 still returns true, because the file found in the default directory is
		// used.
		if (returnCode == -1)
		{
			msg = "The user preferences property file was either missing or could not be found, " + filePath;
			MYLOGGER.severe(msg);
			return false;
		}
		else if (returnCode == 1)
		{
			msg = "WARNING: The preferences property file, " + filePath
					+ ", was not found in the path provided.  However, it was found in the default user directory, "
					+ DDFConstants.DIRECTORY_PATH_DEFAULT + " and will be used from there.";
			MYLOGGER.log(Level.WARNING, msg);
		}

		return true;
	}

}
