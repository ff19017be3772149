/*
 * Removes endpoint resources for an IP address through the DS CLI invoker. It first removes by
 * IPv4Address. When that fails with return code 50, it scans the failure's stderr for lines naming
 * systems by hexadecimal OID that could not be removed, and removes each of those by OID after a
 * five-second wait. Any other remove failure, property error or stderr read error sets failure
 * output and returns "1"; otherwise the output is "Endpoint removed" and "0" is returned.
 */
package com.ibm.ddf.pd.functions;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.pd.IPDFunction;
import com.ibm.ddf.pd.IStateProperty;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.pd.StateRecordProperty;
import com.ibm.ddf.pd.Utils;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
* Removes an MEP resource giving its IP Address. 
*/
public final class RemoveMepAll implements IPDFunction {
  private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

  private static final String RET_VAL_SUCCESS = "0";
  private static final String MSG_CANT_GET_IP = "Can't retrieve IP address";
  private static final String MSG_COMPLETED = "Endpoint removed";
  private static final String MSG_FAILED = "Failed to remove";
  private static final String MSG_MEP_REMOVAL_FAILED = "Failed to remove endpoint";

  /**
   * Return code from the first remove that switches to the per-OID removals.
   */
  private static final int RC_MEP_NOT_FOUND = 50;
  /**
   * Milliseconds slept before each per-OID removal.
   */
  private static final long WAIT_BETWEEN_REMOVES = 5000L;

  private static IPDFunction instance = null;

    /**
    * private constructor, use getInstance()
    */
    private RemoveMepAll() {
    };

    public static synchronized IPDFunction getInstance() {
        if (instance == null) {
            instance = new RemoveMepAll();
        }
        return instance;
    }

    @Override
    public String help() {
        return "HELP: Branch";
    }

  @Override
  public String invoke(final StateRecord state, final IStateProperty referenceRetriever) {
    String ipAddress = null;
    try {
      final StateRecordProperty ipArg = state.getProperty("ipaddress");
      ipAddress = Utils.getStateRecordProperty(ipArg, referenceRetriever);
      // A missing address returns "1" with only the output set and no details.
      if (ipAddress == null || ipAddress.isEmpty()) {
        state.setOutput(MSG_CANT_GET_IP);
        return "1";
      }

      IDSInvoker dsInvoker = DDFCache.getDSCLIInvoker();
      ResourceProperty ipProp = new ResourceProperty("IPv4Address", ipAddress, ResourceProperty.STRING);
      try {
        dsInvoker.removeMepResource(ipProp);
        MYLOGGER.log(Level.INFO, "1st remove operation completed with RC: " + RET_VAL_SUCCESS);
      } catch (InvokerException e) {
        DDFResult failedResult = e.getFailedFRestult();
        if (failedResult != null) {
          MYLOGGER.log(Level.INFO, "1nst remove operation completed with RC: " + failedResult.getReturnCode());
        }
        if(failedResult != null && e.getFailedFRestult().getReturnCode() == RC_MEP_NOT_FOUND) {
          // we may need to issue multiple 'removes'
          // analyze std error to extract MEP OIDs
          Pattern pattern = Pattern.compile("DNZCLI.* : \\(Run-time error\\) The system .*\\(OID: 0x([a-fA-F_0-9]+)\\) cannot be removed.*");
          BufferedReader reader = new BufferedReader(new StringReader(failedResult.getStderr()));
          String line;
            while ((line = reader.readLine()) != null) {
              String oidHexa = "";
              try {
                Matcher matcher = pattern.matcher(line);
                if(matcher.matches()) {
                  oidHexa = matcher.group(1);
                  long oid = Long.parseLong(oidHexa, 16);
                  // An interrupt during the wait is swallowed and the removal still goes ahead.
                  try { Thread.sleep(WAIT_BETWEEN_REMOVES);} catch (InterruptedException e1) {}
                  removeResource(oid);
                              } 
              } catch (NumberFormatException nfe) {
                MYLOGGER.log(Level.SEVERE, "*** Unable to convert hexa: (" + oidHexa + ") to decimal value ***", nfe);
              }
            }
        } else {
          MYLOGGER.log(Level.SEVERE, "*** Remove operation failed with other RC then 50 ***", e);
          // Rethrown so the outer InvokerException handler sets the failure output and returns
          // "1".
          throw e;
        }
      }
    } catch (ResourceException e) {
      state.setOutput(MSG_FAILED);
      state.setDetails(MSG_MEP_REMOVAL_FAILED);
      MYLOGGER.log(Level.SEVERE, "*** Exception occurred while creating filtered IP property for MEP(s) removal ***", e);
      return "1";
    } catch (IOException e) {
      state.setOutput(MSG_FAILED);
      state.setDetails(MSG_MEP_REMOVAL_FAILED);
      MYLOGGER.log(Level.SEVERE, "*** Error occurred when reading from BufferedReader ***", e);
      return "1";
    } catch (InvokerException e) {
      state.setOutput(MSG_FAILED);
      state.setDetails(MSG_MEP_REMOVAL_FAILED);
      MYLOGGER.log(Level.SEVERE, "*** Exception occurred during MEP removal ***", e);
      return "1";
    }

    state.setOutput(MSG_COMPLETED);
      return RET_VAL_SUCCESS;
  }

  /**
   * Failures from building the OID property or from the invoker are logged and swallowed, so the
   * caller moves on to the next OID and the step still reports success.
   */
  private void removeResource(Long oid) throws InvokerException {
    IDSInvoker dsInvoker = DDFCache.getDSCLIInvoker();
    try {
      ResourceProperty oidProp = new ResourceProperty("OID", oid, ResourceProperty.STRING);
      try {
        MYLOGGER.log(Level.INFO, "Removing MEP OID: (" + oid + " )");
        DDFResult result = dsInvoker.removeMepResource(oidProp);
        MYLOGGER.log(Level.INFO, "2nd remove operation completed with RC: " + result.getReturnCode());
      } catch (InvokerException e) {
        DDFResult failedResult = e.getFailedFRestult();
        if (failedResult != null) {
          MYLOGGER.log(Level.INFO, "2nd remove operation failed with RC: " + failedResult.getReturnCode());
        }
      }
    } catch (ResourceException e) {
        MYLOGGER.log(Level.SEVERE, "*** Exception occurred while creating filtered OID property for MEP removal ***", e);
    }
  }
}
