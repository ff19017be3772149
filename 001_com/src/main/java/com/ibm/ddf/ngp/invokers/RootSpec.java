/*
 * Holds the identity of a chassis component, meaning its kind, bay number, name and whether it is
 * primary, and supplies two static regex helpers that pull values out of text lines. FlexCompType
 * maps each kind to the lowercase token used in text, and getCompType performs the reverse lookup.
 * parseEnabled and parseString both build a pattern from a caller prefix and require it to match
 * the entire line. Both then take capture group 1 and turn every failure into an InvokerException
 * that is logged at SEVERE before it is thrown.
 */
package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

/**
 * Makes root chassis specific properties available
 * Defines enum of FlexCompTypes
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class RootSpec {
    
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    /**
     * Each constant carries its textual token, and for CMM the token is "mm", so the token and the
     * constant name differ.
     */
    public enum FlexCompType {

        CMM("mm"), 
        BLADE("blade"), 
        SWITCH("switch"), 
        BLADEENCLOSURE("bladeenclosure");

        private final String value;

        private FlexCompType(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }

        /**
         * Scans all constants and compares the trimmed input case-sensitively, e.g. " blade "
         * yields BLADE but "Blade" throws IllegalArgumentException. A null argument throws
         * NullPointerException from trim.
         */
        public static FlexCompType getCompType(String compType) throws IllegalArgumentException {
            for (FlexCompType type : FlexCompType.values()) {
                if (type.getValue().equals(compType.trim())) {
                    return type;
                }
            }
            throw new IllegalArgumentException(
                    "*** Not valid component type for: " + compType + " ***");
        }
    }

    protected RootSpec.FlexCompType type;
    protected String name = "";
    protected int bayNumber;
    protected boolean primary;

    /**
     * Constructor. By default, primary is false
     * 
     * @param type
     * @param bayNumber
     * @param name
     */
    public RootSpec(RootSpec.FlexCompType type, int bayNumber, String name) {
        super();
        this.type = type;
        this.bayNumber = bayNumber;
        this.name = name;
    }

    /**
     * Delegates to the three-argument constructor first, then overrides the default false primary
     * flag.
     */
    public RootSpec(RootSpec.FlexCompType type, int bayNumber, String name, boolean primary) {
        this(type, bayNumber, name);
        this.primary = primary;
    }

    public int getBayNumber() {
        return bayNumber;
    }

    public FlexCompType getType() {
        return type;
    }

    public boolean isPrimary() {
        return primary;
    }

    /**
     * The prefix is inserted into the regex unescaped, so any regex metacharacters in it take
     * effect. After the prefix the line must have one or more whitespace characters and then
     * exactly enabled or disabled, ending the line. Example: prefix "status" with line "status
     * enabled" returns true.
     */
    public static boolean parseEnabled(final String line, final String prefix) throws InvokerException {

        boolean result;

        // Read in enabled flag associated with key
        String patternToMatch = prefix + "[\\s]+(enabled|disabled)";
        String msgErr =
                "*** No match on pattern \"" + patternToMatch + "\" for line \"" + line + "\" ***";
        Pattern pattern;
        try {
            pattern = Pattern.compile(patternToMatch);
        } catch(PatternSyntaxException e) {
            String msg =
                    "*** Failed to create pattern \"" + patternToMatch + "\" ***";
            MYLOGGER.log(Level.SEVERE, msg, e);
            throw new InvokerException(msg, e);
        }
        Matcher matcher = pattern.matcher(line);
        if (!matcher.matches()) {
            MYLOGGER.log(Level.SEVERE, msgErr);
            throw new InvokerException(msgErr);
        }
        try {
            String val = matcher.group(1).trim();
            if (val.equals("enabled")) {
                result = true;
            } else if (val.equals("disabled")) {
                result = false;
            } else {
                String msg =
                        "*** Failed to parse enable value on pattern \"" + patternToMatch
                                + "\" for line \"" + line + "\" ***";
                MYLOGGER.log(Level.SEVERE, msg);
                throw new InvokerException(msg);
            }
        } catch(IllegalStateException e) {
            MYLOGGER.log(Level.SEVERE, msgErr, e);
            throw new InvokerException(msgErr, e);
        } catch(IndexOutOfBoundsException e) {
            MYLOGGER.log(Level.SEVERE, msgErr, e);
            throw new InvokerException(msgErr, e);
        }
        return result;
    }

    /**
     * The caller's pattern is appended to the prefix and must define capture group 1, whose text
     * is trimmed and returned. Example: prefix "name", pattern \s+(.*) and line "name  bay3 " give
     * "bay3". A pattern without a group makes group(1) throw IndexOutOfBoundsException, which is
     * reported as InvokerException.
     */
    public static String parseString(final String line, final String prefix, final String pattern)
            throws InvokerException {

        // Read in key and value associated with key
        String result;
        String patternToMatch = prefix + pattern;
        String msgErr =
                "*** No match on pattern \"" + patternToMatch + "\" for line \"" + line + "\" ***";
        Pattern p;
        try {
            p = Pattern.compile(patternToMatch);
        } catch(PatternSyntaxException e) {
            String msg =
                    "*** Failed to create pattern \"" + patternToMatch + "\" ***";
            MYLOGGER.log(Level.SEVERE, msg, e);
            throw new InvokerException(msg, e);
        }
        Matcher matcher = p.matcher(line);
        if (!matcher.matches()) {
            MYLOGGER.log(Level.SEVERE, msgErr);
            throw new InvokerException(msgErr);
        }
        try {
            result = matcher.group(1).trim();
        } catch(IllegalStateException e) {
            MYLOGGER.log(Level.SEVERE, msgErr, e);
            throw new InvokerException(msgErr, e);
        } catch(IndexOutOfBoundsException e) {
            MYLOGGER.log(Level.SEVERE, msgErr, e);
            throw new InvokerException(msgErr, e);
        }
        return result;
    }

    /**
     * Lists the name, type and bay number but not the primary flag. The type prints through the
     * enum's default toString, so it shows the constant name, such as BLADE, rather than its
     * token.
     */
    @Override
    public String toString() {
        StringBuffer sb = new StringBuffer();
        String lsep = DDFConstants.NEW_LINE;
        sb.append(this.getClass().getName()).append(lsep);
        sb.append("name=").append(name).append(lsep);
        sb.append("type=").append(type.toString()).append(lsep);
        sb.append("baynumber=").append(bayNumber).append(lsep);
        return sb.toString();
    }
}
