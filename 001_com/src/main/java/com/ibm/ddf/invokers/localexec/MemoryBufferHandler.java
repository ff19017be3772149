package com.ibm.ddf.invokers.localexec;

import com.ibm.ddf.utils.DDFLogUtils;

import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.logging.Level;

/**
 * Handler for keeping the output (stdout or stderr) of a process executed locally
 * in memory.
 */

public class MemoryBufferHandler {

    /**
     * A negative size means unbounded.
     */
    public static final int DEFAULT_MAX_BUFFER_SIZE = -1;
    private int mMaxSize;
    private StringWriter sw;
    private Writer w;

    public MemoryBufferHandler() {
        this(DEFAULT_MAX_BUFFER_SIZE);
    }

    /**
     * Creates a new in-memory handler for a buffer of maximum size maxSize.
     * If a negative maxSize number is supplied (or omitted), this will be treated
     * as unbounded.
     * @param maxSize maximum number of characters to store.
     */
    public MemoryBufferHandler(int maxSize) {
        mMaxSize = maxSize;
    }
 
    /**
     * Each call starts a fresh buffer and discards text captured earlier.
     */
    public void startOutput()
    {
        sw = new StringWriter();
        // Zero is a real limit: nothing is stored.
        if (mMaxSize >= 0)
        {
            w = new LimitWriter(sw, mMaxSize);
        }
        else
        {
            w = sw;
        }
    }

    /**
     * Only valid between startOutput and stopOutput; w is null outside that window.
     */
    public void handleOutput(char[] buffer, int start, int length)
    {
        try
        {
            w.write(buffer, start, length);
        }
        catch (IOException e)
        {
            DDFLogUtils.printAndLog (Level.WARNING, "handleOutput " + e.getMessage ());
        }
    }


    public void stopOutput()
    {
        w = null;
    }

    public String getBuffer()
    {
        // Returns "" before startOutput. After stopOutput the captured text stays readable,
        // because sw is kept.
        return sw == null ? "" : sw.toString();
    }



    @Override
    public String toString()
    {
        return getClass().getSimpleName() + "[maxSize=" + mMaxSize + "]";
    }
}
