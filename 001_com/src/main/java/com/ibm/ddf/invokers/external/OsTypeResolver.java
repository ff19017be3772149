package com.ibm.ddf.invokers.external;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Utility class to resolve operating system type.
 */
public class OsTypeResolver
{
  /**
   * The logger for the application.
   */
  private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
  /**
   * Commands for checking what OS is on the remote machine.
   */
  private static final String[] UNIX_OS_CMD = { "uname" };
  private static final String[] WINDOWS_OS_CMD = { "cmd.exe", "/c", "ver" };

  /**
   * Queries operating system type for the specified command client.
   * 
   * @param client
   *          Command client to query.
   * @return Operating system type.
   */
  public static DDFConstants.OS_TYPES getOS(ICommandClient client)
  {
    // Windows is probed first. A non-zero code, non-matching output or any exception falls through
    // to uname. Null is returned when neither probe matches or uname throws.
    DDFResult result;
    try
    {
      // Check if the OS is Windows
      result = client.invokeCommand(WINDOWS_OS_CMD, DDFCache.getShortTimeout());
      if (result.getReturnCode() == 0)
      {
        // Stdout is uppercased and checked for the constant's toString() as a substring.
        if (result.getStdout().toUpperCase().contains(DDFConstants.OS_TYPES.WINDOWS.toString()))
        {
          return DDFConstants.OS_TYPES.WINDOWS;
        }
      }
    }
    catch (Exception e)
    {
      MYLOGGER.log(Level.FINEST, "Failed running windows command, trying other OS types...");
    }
    try
    {
      // Try Linux
      result = client.invokeCommand(UNIX_OS_CMD, DDFCache.getShortTimeout());
      if (result.getReturnCode() == 0)
      {
        if (result.getStdout().toUpperCase().contains(DDFConstants.OS_TYPES.LINUX.toString()))
        {
          return DDFConstants.OS_TYPES.LINUX;
        }
      }
      // Try AIX
      if (result.getReturnCode() == 0)
      {
        if (result.getStdout().toUpperCase().contains(DDFConstants.OS_TYPES.AIX.toString()))
        {
          return DDFConstants.OS_TYPES.AIX;
        }
      }
      // Return null if not Linux nor AIX
      return null;
    }
    catch (Exception e)
    {
      MYLOGGER.log(Level.FINEST, "Failed running Linux/UNIX command (out of options)", e);
      return null;
    }
  }

}
