/*
 * Holds localized widget messages as public static strings, which the static initializer fills
 * from the named bundle by matching each field name to a key.
 */
package com.ibm.ddf.console.widgets.nls;

import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.osgi.util.NLS;

@Copyright
public class Messages extends NLS {
    private static final String BUNDLE_NAME = "com.ibm.ddf.console.widgets.nls.messages";

    public static String CONFIRM_PASSWORD;

    public static String DOESNT_MATCH_CONFIRMATION_VALUE;

    public static String IP_NOT_VALID;
    
    public static String MUST_BE_ENTERED;

    public static String MUST_BE_NUMERIC;
    
    public static String MUST_BE_SELECTED;

    static {
        // initialize resource bundle
        NLS.initializeMessages(BUNDLE_NAME, Messages.class);
    }

    /**
     * Private, so the class only holds static message fields.
     */
    private Messages() {
    }
    
}
