/*
 * Lazily created, shared logger for the widgets package, named after that package. getInstance is
 * synchronized, so concurrent first calls still create a single instance, and the private
 * constructors route all access through it.
 */
package com.ibm.ddf.console.widgets;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.console.utils.logging.DDFLogger;

/**
 * WidgetsLogger
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class WidgetsLogger extends DDFLogger {

    private static WidgetsLogger _logger = null;

    private WidgetsLogger(String name) {
        super(name);
    }

    private WidgetsLogger() {
        this("com.ibm.ddf.console.widgets");
    }

    public static synchronized WidgetsLogger getInstance() {

        if (_logger == null) {
            _logger = new WidgetsLogger();
        }

        return _logger;
    }
}
