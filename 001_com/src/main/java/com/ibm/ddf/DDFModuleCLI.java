/*
 * Base for command-line modules that parse arguments, print usage and run; each instance copies
 * the message bundle from DDFCache when built.
 */
package com.ibm.ddf;

import com.ibm.ddf.utils.DDFCache;

import java.util.ResourceBundle;

public abstract class DDFModuleCLI {
    protected ResourceBundle mri = DDFCache.getMri();
    protected IEnvironment cliEnv = new CLIEnvironment();

    public abstract boolean processArguments(String[] args);
    public abstract void printUsage();
    public abstract int invoke(String[] args);
}
