/*
 * Signals failures in the PD module. It optionally carries a VersioningResult alongside the usual
 * message and cause, so callers can inspect the outcome of a version check.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.consistency.compat.VersioningResult;

/**
 * Exception failing while working with PD module, such as a corrupted flow.
 * 
 *
 */
public class PDException extends Exception {
    /**
     * Set only by the two constructors that take a VersioningResult; it stays null for all other
     * constructors.
     */
    private VersioningResult verResult;
    private static final long serialVersionUID = 1L;
    
    public PDException() {
        super();
    }
    
    public PDException(final String msg) {
        super(msg);
    }

    public PDException(final Throwable throwable) {
        super(throwable);
    }

    public PDException(final String msg, final Throwable throwable) {
        super(msg, throwable);
    }
    
    public PDException(final String msg, final VersioningResult result) {
        super(msg);
        verResult = result;
    }
    
    public PDException(final String msg, final Throwable throwable, final VersioningResult result) {
        super(msg, throwable);
        verResult = result;

    }
    
    /**
     * Returns null unless the exception was built with a VersioningResult.
     */
    public VersioningResult getVersioningResult() {
        return verResult;
    }
}
