package com.ibm.ddf.consistency.reports;

/**
 *         Basic error reporting severity levels
 */
public enum MessageSeverity
{
   /**
    * For a given resource and rule, one Error outweighs any number of Warnings when ReportFactory
    * sorts resources.
    */
   Warning, Error
}
