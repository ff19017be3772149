package com.ibm.ddf.invokers.localexec;

import java.io.FilterWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Limits the number of characters written out to size 'limit' from an underlying
 * writer, ignoring the rest.
 */
public class LimitWriter extends FilterWriter
{

    private int limit;
    private int counter = 0;

    /**
     * Create a new limit writer with the supplied limit
     * @param limit number of characters at which to stop writing to the underlying writer.  Should
     * be >= 0.  Negative values result in nothing being written.
     */
    public LimitWriter (Writer out, int limit)
    {
        super (out);
        this.limit = limit;
    }

    /**
     * Write an array of characters to the underlying writer, up to the limit.
     * @param cbuf array of characters to write
     * @throws java.io.IOException
     */
    @Override
    public void write (char [] cbuf) throws IOException
    {
        // Goes through the three-argument write so the limit applies here too.
        write (cbuf, 0, cbuf.length);
    }

    /**
     * Write an array of characters to the underlying writer, up to the limit.
     * @param cbuf array of characters to write
     * @param off offset in the array at which to start writing
     * @param len number of characters to write, starting from off
     * @throws java.io.IOException if a problem happens during writing
     */
    @Override
    public void write (char [] cbuf, int off, int len) throws IOException
    {
        // Once counter reaches limit, further writes are dropped silently, so callers can't tell
        // the output was cut.
        if (counter < limit)
        {
            // Writes only the part that fits. With limit 10, counter 8 and len 5, 2 chars are
            // written and counter becomes 10.
            int toWrite = Math.min (len, limit - counter);
            super.write (cbuf, off, toWrite);
            counter += toWrite;
        }
    }

    /**
     * Write a single character to the underlying writer, up to the limit.
     * @param c character to write out
     * @throws java.io.IOException if a problem happens during writing
     */
    @Override
    public void write (int c) throws IOException
    {
        // Single characters count toward the same limit.
        if (counter < limit)
        {
            super.write (c);
            counter++;
        }
    }

    /**
     * Write a portion of a string to the underlying writer, up to the limit.
     * @param str string to write
     * @param off offset in the string at which to start writing
     * @param len number of characters to write, starting from off
     * @throws java.io.IOException if a problem happens during writing
     */
    @Override
    public void write (String str, int off, int len) throws IOException
    {
        if (counter < limit)
        {
            int toWrite = Math.min (len, limit - counter);
            super.write (str, off, toWrite);
            counter += toWrite;
        }
    }


}
