/*
 * Starts a local process, drains its stdout and stderr into memory on two daemon reader threads,
 * waits for it with an optional timeout and returns its exit code. The buffer-size overloads wrap
 * the handler-based run and catch any exception into a ProcessResult with code ERROR. The
 * handler-based run either waits without limit or polls every 100 ms until a deadline, and
 * destroys the process on timeout. Its finally block joins both readers through closePipeReader
 * before returning, so the buffers are complete when the result is built.
 */
package com.ibm.ddf.invokers.localexec;

import com.ibm.ddf.invokers.external.WinExternalInvoker;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ProcessRunner
{

    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    /**
     * Zero means closePipeReader joins a reader with no time limit; a positive value bounds the
     * join in milliseconds and then stops the reader.
     */
    private static final long DEFAULT_COMMAND_OUTPUT_WAIT_TIME = 0;
    private static final long CHECK_PROCESS_STATUS_FREQ = 100;//milliseconds
    /**
     * While true, closePipeReader waits for each reader; when false it stops the reader at once,
     * and unread output can be lost.
     */
    private boolean mWaitForCommandOutput = true;
    private long mCommandOutputWaitTime = DEFAULT_COMMAND_OUTPUT_WAIT_TIME;
    private Object mStdinLock = new Object ();
    private PrintWriter mStdinWriter = null;

    /**
     * Constructs an in-memory buffer of default size and runs the command.
     * Catches any exceptions and sets them in the ProcessResult and sets the
     * process return code to ERROR
     */
    public ProcessResult run (String [] command, int timeout)
    {
        // Both sizes are -1, which MemoryBufferHandler treats as unbounded, so the whole output is
        // kept in memory.
        return run (command, timeout, MemoryBufferHandler.DEFAULT_MAX_BUFFER_SIZE, MemoryBufferHandler.DEFAULT_MAX_BUFFER_SIZE);
    } //run

    /**
     * Constructs the specified in-memory buffer and runs the command.
     * Catches any exceptions and sets them in the ProcessResult and sets the
     * process return code to ERROR
     */
    public ProcessResult run (String [] command, int timeout,
            int stdoutBufferSize, int stderrBufferSize)
    {
        // A null or empty command fails here, before any handler exists, and this exception is not
        // wrapped into a ProcessResult.
        if ( (command == null) || (command.length == 0))
        {
            throw new IllegalArgumentException ();
        }

        MemoryBufferHandler stdoutHandler = new MemoryBufferHandler (stdoutBufferSize);
        MemoryBufferHandler stderrHandler = new MemoryBufferHandler (stderrBufferSize);
        Exception caught = null;
        int rc;
        try
        {
            rc = run (command, timeout, stdoutHandler, stderrHandler);
        }
        catch (Exception e)
        {
            // Any exception, including a failure to start the program, becomes return code ERROR
            // (-1) with the exception kept; output gathered so far is still returned.
            rc = ProcessResult.ERROR;
            caught = e;
        }

        // getBuffer returns an empty string for a stream whose reader never started, for example
        // when builder.start threw.
        ProcessResult pr = new ProcessResult (stdoutHandler.getBuffer (), stderrHandler.getBuffer (), rc, caught);
        return pr;
    } //run

    /**
     * Runs the command.  Throws any exceptions back up to the caller.
     */
    public int run (String [] command, int timeout, MemoryBufferHandler stdoutHandler, MemoryBufferHandler stderrHandler)
            throws Exception
    {

        List<String> cmdForLogList = DDFUtilities.prepareCommandToLog (command);
        // Removing the commas makes the list text read like a command line, so [a, b] becomes [a
        // b].
        String cmdForLog = cmdForLogList.toString ().replace (",", "");
        MYLOGGER.info ("Entering: run() " + Arrays.asList (cmdForLog, stdoutHandler, stderrHandler));

        Process process = null;
        ProcessPipeReader stdoutReader = null;
        ProcessPipeReader stderrReader = null;

        int returnCode = ProcessResult.ERROR;

        try
        {

            ProcessBuilder builder = new ProcessBuilder (command);
            builder.directory (new File (File.separator));

            // The ds.path directory replaces the root directory only when the property is set;
            // otherwise the root set above is kept.
            if (command[0].contains (WinExternalInvoker.LWI_LOG_CMD))
            {
                // Run in the director's directory

                String dsPath = DDFCache.getUserPrefsProps ().getProperty ("ds.path");
                if (dsPath != null)
                {
                    builder.directory (new File (dsPath));
                }
            }

            process = builder.start ();
            // Both streams are drained at the same time so the child cannot block on a full pipe,
            // and daemon threads do not keep the JVM alive. The null charset makes the reader use
            // the platform default.
            stdoutReader = new ProcessPipeReader (process.getInputStream (), stdoutHandler, null);
            stdoutReader.setDaemon (true);
            stdoutReader.start ();

            stderrReader = new ProcessPipeReader (process.getErrorStream (), stderrHandler, null);
            stderrReader.setDaemon (true);
            stderrReader.start ();

            mStdinWriter = new PrintWriter (process.getOutputStream ());
            synchronized (mStdinLock)
            {
                mStdinLock.notifyAll ();
            }

            Exception savedExcep = null;

            // A timeout of zero or less waits without limit, and waitFor is retried after each
            // interrupt, so only the process exit ends this loop.
            if (timeout <= 0)
            {
                while (true)
                {
                    try
                    {
                        returnCode = process.waitFor ();
                        break;
                    }
                    catch (InterruptedException ex)
                    {
                        if (savedExcep == null)
                        {
                            MYLOGGER.log (Level.SEVERE, "*** First interrupted exception that occurred while waiting for the process to exit ***", ex);
                        }
                        savedExcep = ex;
                    }
                }
            }
            else
            {
                long now = System.currentTimeMillis ();
                // timeout is in seconds, so 30 puts the deadline 30000 ms ahead, checked every 100
                // ms, which is about 300 polls.
                long finish = now + (1000 * timeout);
                while (isAlive (process) && (System.currentTimeMillis () < finish))
                {
                    try
                    {
                        Thread.sleep (CHECK_PROCESS_STATUS_FREQ);
                    }
                    catch (InterruptedException ex)
                    {
                        // An interrupt only cuts one sleep short; polling goes on until exit or
                        // the deadline, and the first and last interrupts are logged.
                        if (savedExcep == null)
                        {
                            MYLOGGER.log (Level.SEVERE, "*** First interrupted exception that occurred while waiting for the process to exit ***", ex);
                        }
                        savedExcep = ex;
                    }
                }

                // A process still running at the deadline is destroyed and reported as
                // ERROR_TIMEOUT (-4) instead of an exit value.
                if (isAlive (process))
                {
                    returnCode = ProcessResult.ERROR_TIMEOUT;
                    destroy (process, cmdForLog);
                }
                else
                {
                    returnCode = process.exitValue ();
                }
            }

            if (savedExcep != null)
            {
                MYLOGGER.log (Level.SEVERE, "*** Last interrupted exception that occurred while waiting for the process to exit ***", savedExcep);
            }
        }
        catch (Exception ex)
        {
            // On any failure the process, if it was started, is destroyed before the exception is
            // rethrown.
            destroy (process, cmdForLog);
            throw (ex);
        }
        finally
        {
            // The stderr reader and then the stdout reader are joined here on every path, so their
            // handlers hold all the output before run returns; with the default settings this wait
            // has no time limit.
            if (null != stderrReader)
            {
                closePipeReader (stderrReader, command);
            }
            if (null != stdoutReader)
            {
                closePipeReader (stdoutReader, command);
            }
            if (mStdinWriter != null)
            {
                try
                {
                    mStdinWriter.close ();
                }
                catch (Exception e)
                {
                    MYLOGGER.log (Level.SEVERE, "*** Exception occurred while closing the stdin of the process ***", e);
                }
                mStdinWriter = null;
            }
        }

        MYLOGGER.info ("Exiting run()" + returnCode);
        return returnCode;
    } //run

    /**
     * exitValue throws IllegalThreadStateException while the process is still running, and that is
     * the only liveness signal used here.
     */
    private static boolean isAlive (Process p)
    {
        try
        {
            p.exitValue ();
            return false;
        }
        catch (IllegalThreadStateException ex)
        {
            return true;
        }
    }

    private static void destroy (Process p, String cmdForLog)
    {
        if (p == null)
        {
            return;
        }
        
        try
        {
            p.destroy ();
        }
        catch (Exception ex)
        {
            MYLOGGER.log (Level.SEVERE, "*** Exception occurred while destroying the process " + cmdForLog + " ***", ex);
        }
    } //destroy

    /**
     * Reads one process stream in chunks of up to 1024 chars and forwards each chunk to its
     * handler, until end of stream, an I/O error or a stop request.
     */
    private static class ProcessPipeReader extends Thread
    {
        private InputStream mInputStream;
        private static final int READ_BUFFER_SIZE = 1024; //chars
        private MemoryBufferHandler mHandler;
        private Charset mCharset;
        private volatile boolean mStopReading = false;

        private ProcessPipeReader (InputStream inputStream, MemoryBufferHandler handler, Charset cs)
        {
            mInputStream = inputStream;
            this.mHandler = handler;
            this.mCharset = cs;
        }

        @Override
        public void run ()
        {
            if (mHandler != null)
            {
                // startOutput must run before the first handleOutput, because it creates the
                // writer that handleOutput uses.
                mHandler.startOutput ();
            }
            char[] readBuffer = new char[READ_BUFFER_SIZE];
            BufferedReader br = null;

            if (mCharset != null)
            {
                br = new BufferedReader (new InputStreamReader (mInputStream, mCharset));
            }
            else
            {
                br = new BufferedReader (new InputStreamReader (mInputStream));
            }

            int charsRead = 0;
            do
            {
                try
                {
                    charsRead = br.read (readBuffer);

                    if ( (mHandler != null) && (charsRead > 0))
                    {
                        mHandler.handleOutput (readBuffer, 0, charsRead);
                    }
                }
                catch (Exception e)
                {
                    // Read errors are logged. An I/O error ends the loop like end of stream; other
                    // errors are retried until end of stream or until mStopReading is set.
                    if (! (e instanceof InterruptedException))
                    {
                        MYLOGGER.log (Level.SEVERE, "exception:", e);
                    }
                    if (e instanceof IOException)
                    {
                        charsRead = -1;
                    }
                }
            }
            while ( (charsRead >= 0) && (mStopReading == false));

            try
            {
                // Closing the BufferedReader also closes the process stream wrapped beneath it.
                br.close ();
            }
            catch (IOException ex)
            {
                MYLOGGER.log (Level.SEVERE, "exception:", ex);
            }

            if (mHandler != null)
            {
                // stopOutput drops the writer but keeps the buffer, so getBuffer still returns the
                // captured text.
                mHandler.stopOutput ();
            }
        }//run

        public void stopReading ()
        {
            // The read loop checks this flag only after a read returns, and the interrupt is sent
            // only while the thread is running.
            mStopReading = true;
            if (isAlive ())
            {
                interrupt ();
            }
        }
    }//class

    private void closePipeReader (ProcessPipeReader reader, String [] command)
    {
        try
        {
            if (mWaitForCommandOutput == false)
            {
                // In this mode the reader is told to stop and is not waited for.
                MYLOGGER.log (Level.SEVERE, "interrupting reader for command: " + DDFUtilities.prepareCommandToLog (command));
                reader.stopReading (); // kill the reader.
                return;
            }
            Exception savedExcep = null;
            while (true)
            {
                try
                {
                    if (mCommandOutputWaitTime > 0)
                    {
                        // A reader still alive after the bounded join is told to stop and is not
                        // joined again.
                        reader.join (mCommandOutputWaitTime);
                        if (reader.isAlive ())
                        {
                            MYLOGGER.log (Level.FINEST, "thread for command still alive after join(): " + DDFUtilities.prepareCommandToLog (command));
                            reader.stopReading ();
                        }
                    }
                    else
                    {
                        reader.join ();
                    }
                }
                catch (InterruptedException ex)
                {
                    // An interrupted join is retried; only the first and last interrupts are
                    // logged.
                    if (savedExcep == null)
                    {
                        MYLOGGER.log (Level.SEVERE, "*** First interrupted exception that occurred while waiting in join ***", ex);
                    }
                    savedExcep = ex;
                    continue;
                }
                if (savedExcep != null)
                {
                    MYLOGGER.log (Level.SEVERE, "*** Last interrupted exception that occurred while waiting in join ***", savedExcep);
                }
                break;
            }
        }
        catch (Exception ex)
        {
            MYLOGGER.log (Level.SEVERE, "exception:", ex);
        }
    }


}//class
