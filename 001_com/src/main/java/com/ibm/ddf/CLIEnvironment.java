package com.ibm.ddf;

import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;

/**
 * Implements the environment for DDF CLI.
 */
public class CLIEnvironment implements IEnvironment{
    @Override
    public void logMessage(String message) {
        // Every message goes through at INFO level, whatever its content.
        DDFLogUtils.printAndLog(Level.INFO, message);
    }
}
