/*
 * Runs commands and copies files on the local machine for the ICommandClient contract.
 * invokeCommand hands the command to a fresh ProcessRunner, then turns the ProcessResult into a
 * DDFResult on exit code zero, or into an InvokerException otherwise, with a separate message for
 * timeouts. putFile copies one file between directories in 1024-byte chunks and marks the copy
 * executable; getFile reuses that same copy.
 */
package com.ibm.ddf.invokers.localexec;

import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DDFLocalClient implements ICommandClient
{

    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    public DDFLocalClient ()
    {

    }

    @Override
    public DDFResult invokeCommand (String [] cmd, int timeout) throws InvokerException
    {
        ProcessRunner procRunner = new ProcessRunner();
        ProcessResult result = procRunner.run (cmd, timeout);


        if (result.getReturnCode () == 0)
        {
            return new DDFResult (result.getStdout (), result.getStderr (), result.getReturnCode ());
        }
        else if (result.getReturnCode () == ProcessResult.ERROR_TIMEOUT)
        {
            // ERROR_TIMEOUT (-4) is set by ProcessRunner when the process outlived the timeout and
            // was destroyed; timeout is in seconds, so 30 gives the message Timeout (30 seconds).
            throw new InvokerException ("*** Timeout (" + timeout + " seconds) reached on command \""
                    + DDFUtilities.prepareCommandToLog (cmd) + "\" ***");
        }
        else
        {
            // Every other code, including ProcessResult.ERROR (-1) when starting or waiting on the
            // process threw, ends here; the output is attached as a DDFResult so callers can still
            // read stdout, stderr and the code.
            throw new InvokerException ("*** invokeCommand failed to execute\n\t "
                    + DDFUtilities.prepareCommandToLog (cmd) + " \nException: " + result.getException () + "\n Error: "
                    + result.getStderr () + "***", new DDFResult (
                    result.getStdout (),
                    result.getStderr (),
                    result.getReturnCode ()));
        }
    }

    @Override
    public void putFile (String filename, String sourcePath, String targetPath) throws InvokerException
    {

        File f1 = null;
        File f2 = null;
        File d1 = null;

        InputStream in = null;
        OutputStream out = null;

        try
        {
            // The target keeps the same file name under targetPath, and FileOutputStream truncates
            // and overwrites an existing target.
            f1 = new File (sourcePath + File.separator + filename);
            d1 = new File (targetPath);
            f2 = new File (targetPath + File.separator + filename);

            // Create it recursively
            if (!d1.exists ())
            {
                if (!d1.mkdirs ())
                {
                    throw new InvokerException ("*** Unable to recursively create folder path: " + targetPath + "***");
                }
            }

            in = new FileInputStream (f1);
            out = new FileOutputStream (f2);

            byte [] buf = new byte [1024];
            int len;
            // read returns -1 at end of file, and only the len bytes actually read are written, so
            // a final partial chunk is copied exactly.
            while ( (len = in.read (buf)) > 0)
            {
                out.write (buf, 0, len);
            }

            boolean success = f2.setExecutable (true);

            // A failure to set the executable bit is only logged; the copied file stays in place.
            if (!success)
            {
                MYLOGGER.warning ("*** Unable to set executable on file: " + targetPath + " ***");
            }

        }
        catch (FileNotFoundException e)
        {
            throw new InvokerException ("*** Unable to find the file: " + sourcePath + File.separator + filename + " ***", e);
        }
        catch (IOException e)
        {
            throw new InvokerException ("*** IO Exception occurred ***", e);
        }
        finally
        {
            // Close failures are logged at FINEST and swallowed, so they cannot replace an
            // exception thrown from the try block.
            try
            {
                if (in != null)
                {
                    in.close ();
                }
                if (out != null)
                {
                    out.close ();
                }
            }
            catch (Exception e)
            {
                MYLOGGER.log (Level.FINEST, null, e);
            }
        }
    }

    @Override
    public void getFile (String fileName, String sourceDir, String targetDir) throws InvokerException
    {
        putFile (fileName, sourceDir, targetDir);// They're all the same in the local
                                                // case
    }

    @Override
    public void getDirectory (String sourceDir, String targetDir) throws InvokerException
    {
        MYLOGGER.log (Level.INFO, "*** NO IMPLEMENTATION ***");
    }
}
