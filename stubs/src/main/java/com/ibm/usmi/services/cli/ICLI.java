package com.ibm.usmi.services.cli;

/**
 * Stand-in for the server's command-line extension type (outside package, not served): a class whose public methods
 * {@code int <command>(Locale, String[] args, String[] fileBuffers, Writer out, Writer err, Reader stdin)} are smcli
 * commands. standin.ds.ServerHost calls them that way.
 */
public interface ICLI {
}
