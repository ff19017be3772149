package com.ibm.ddf;

/**
 * Manages the presentation of information to the user
 *
 */
public interface IEnvironment {

    /**
     * Log message
     *
     * @param str message to log
     */
    public void logMessage(String str);
}
