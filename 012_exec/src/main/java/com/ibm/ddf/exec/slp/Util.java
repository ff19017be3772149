package com.ibm.ddf.exec.slp;

import com.ibm.sysmgmt.utils.Copyright;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

// SLP utility class with helpful methods and constants. 
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n") 
final class Util {

    static final int SIZEOF_BYTE = 1;
    static final int SIZEOF_SHORT = 2;
    static final int SIZEOF_INT = 4;
    static final int SIZEOF_LONG = 8;
    /**
     * Upper bound for an unsigned 16-bit value, for example a string length prefix.
     */
    static final int UNSIGNED_SHORT_MAX_VALUE = 65535;

    // Escape character in literal strings
    static final char ESCAPE_CHARACTER = '\\';

    // Reserved attribute must be escaped in literal string 
    static final String RESERVED = "(),\\!<=>~;*";

    // Reserved value that must be escaped in literal string after '='
    static final String VALRESERVED = "(),\\!<=>~;";

    static byte readByte( byte[] ba, int offset) {
        return ba[offset];
    }

    static void writeByte( byte[] ba, int offset, byte value) {
        ba[offset] = value; 
    }

    /**
     * Each byte is masked before shifting so a negative low byte does not sign-extend: bytes FF 01
     * give 0xFF01, which casts to -255.
     */
    static short readShort( byte[] ba, int offset) {
        return (short)(((ba[offset] & 0xff) << 8) + (ba[offset+1] & 0xff));
    }

    static void writeShort( byte[] ba, int offset, short value) {
        ba[offset] = (byte) ((value >>> 8) & 0xff); 
        ba[offset+1] = (byte) ((value >>> 0) & 0xff); 
    }

    /**
     * Result is always in 0..16777215 and never negative, because the top byte is masked.
     */
    static int readInt24( byte[] ba, int offset) {
        return ((ba[offset] & 0xff) << 16) + 
               ((ba[offset+1] & 0xff) << 8) +
               (ba[offset+2] & 0xff);
    }

    static void writeInt24( byte[] ba, int offset, int value) {
        ba[offset]   = (byte) ((value >>> 16) & 0xff); 
        ba[offset+1] = (byte) ((value >>> 8)  & 0xff); 
        ba[offset+2] = (byte) ((value >>> 0)  & 0xff); 
    }

    private static final char[] HEXADECIMAL_DIGITS = 
    { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F' };
    static String byteArrayToString( byte[] ba) {
        return byteArrayToString(ba, 0, ba.length);
    }
    /**
     * Two uppercase hex digits per byte, and masking the shifted nibble removes sign extension:
     * byte -1 gives "FF". The output is twice the byte count long.
     */
    static String byteArrayToString( byte[] ba, int offset, int length) {
        char[] c = new char[length * 2];
        for (int i=0; i<length; i++) {
            byte b = ba[offset+i];
            c[2*i] = HEXADECIMAL_DIGITS[(b >> 4) & 0xf];
            c[2*i+1] = HEXADECIMAL_DIGITS[b & 0xf];
        }
        return new String(c);
    }

    // Set of supported scopes
    private static final Set SUPPORTED_SCOPES = new TreeSet();

    // Returns true if any scope is supported
    static boolean isAnyScopeSupported( List scopeList) {
        // An empty list returns false, and null is rejected explicitly. SUPPORTED_SCOPES is a
        // TreeSet, so a null element makes contains throw NullPointerException.
        if (scopeList == null) {
            throw new NullPointerException("scopeList is null");
        }
        // Iterate through scopes looking for a match
        boolean result = false;
        // Locking the list lets a synchronized wrapper be iterated under its own lock.
        synchronized (scopeList) {
            for (Iterator i = scopeList.iterator(); !result && i.hasNext(); ) {
                Object scope = i.next();
                if (SUPPORTED_SCOPES.contains(scope) == true) { 
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    // Returns true if the character needs to be escaped in a string
    static boolean isReserved( char c) {
        return RESERVED.indexOf(c) != -1;
    }

    // Return true if reserved value character
    static boolean isValReserved( char c) {
        return VALRESERVED.indexOf(c) != -1;
    }

    // Escape characters that have to be escaped in SLP
    static String toEscapedString( String s) {
        // Each reserved character becomes the escape character plus exactly two lowercase hex
        // digits: ',' gives \2c and '\' gives \5c. A null argument throws NullPointerException.
        StringBuffer s2 = new StringBuffer();
        for (int i=0, length=s.length(); i<length; i++) {
            char c = s.charAt(i);
            if (isReserved(c)) {
                s2.append(ESCAPE_CHARACTER);
                String chex = Integer.toHexString(c);
                if (chex.length() > 2) {
                    s2.append(chex.substring(chex.length()-2));
                }
                else if (chex.length() < 2) {
                    s2.append("0");
                    s2.append(chex);
                }
                else {
                    s2.append(chex);
                }
            }
            else {
                s2.append(c);
            }
        }
        return s2.toString();
    }

    // Parse literal string according to the following rules:
    //   There are alternately two sets of characters which must be escaped 
    //     according to the location and context within which they appear:
    //     1) The first location is for values in the
    //        context of attribute = value, <= and >=.  In this case,
    //        closing parenthesis (')'), Exclamation ('!' - asc 33),
    //        Less-than ('<' - asc 60), Equals ('=' - asc 61), Greater-
    //        than ('>' - asc 62) Tilde ('~' -asc 126),  Semicolon (';' -asc
    //        59), and Comma (',' -asc 44) must be escaped by preceding
    //        them with the escape symbol A Literal is represented as
    //        follows,
    //        Literal -> substring  ->  initial
    //                                  then final
    //                                  else middle
    //                                else equality-matching-rule
    //     2) In the second location (attribute names), the 
    //        representation of left-parenthesis, right-parenthesis, comma,
    //        semicolon, escape, exclamation, equals to, greater than, less
    //        than, and tilde (hex representation 0x28,0x29,0x2c,0x3b, 0x5c,
    //        0x21,0x3d,0x3e,0x3c and 0x7e respectively) must be used in place
    //        of the left-parenthesis, right-parenthesis, comma,
    //        semicolon, escape, exclamation, equals to, greater than, less
    //        than, and tilde characters, respectively.
    private static String toUnescapedStringHelper(String s, boolean isValueString) throws Exception {
        // An escape must be the escape character plus two hex digits naming a character in
        // RESERVED. Any other escape throws. An unescaped character is rejected if it is in
        // VALRESERVED for values or in RESERVED for names, so '*' may appear bare only in a value.
        // For example, a\2cb gives a,b.
        StringBuffer s2 = new StringBuffer();
        for (int i=0, length=s.length(); i<length; i++) {
            char c = s.charAt(i);
            if (c == ESCAPE_CHARACTER) {
                int j = i;
                // Two characters must follow the escape: for "ab\2", j is 2 and 5 > 4, so it
                // throws.
                if (j+3 > length) {
                    throw new Exception("incomplete escape value \"" + 
                                       s.substring(j) + "\"; string = \"" + s + "\"");
                }
                try {
                    char reserved = (char)Integer.parseInt(s.substring(j+1, j+3), 16);
                    if (isReserved(reserved)) {
                        s2.append(reserved);
                    }
                    else {
                        throw new Exception("escaped character '" + reserved + 
                                            "' (\"" + s.substring(j, j+3) + "\") is not reserved; string = \"" + s + "\"");
                    }
                    // Skip the two hex digits; the loop skips the escape character
                    i += 2;
                }
                catch (NumberFormatException e) {
                    throw new Exception("escape value \"" + s.substring(j, j+3) + 
                                        "\" contains one or more non-hexadecimal characters; string = \"" + s + "\"", e);
                }
            }
            else {
                if ((isValueString && isValReserved(c)) || ((isValueString == false) && isReserved(c))) {
                    // All reserved characters must be escaped
                    throw new Exception("reserved character '" + c + 
                                        "' not escaped; string = \"" + s + "\"");
                }
                s2.append(c);
            }
        }
        return s2.toString();
    }

    // Convert string from literal string format using the rules for
    // attribute names.
    static String toUnescapedString(String s) throws Exception {
        return toUnescapedStringHelper(s, false);
    }

    // Convert string value from literal string format to the appropriate java
    // language string quoting. 
    static String toUnescapedStringValue(String s) throws Exception {
        return toUnescapedStringHelper(s, true);
    }

    // Get multicast hash for service type string.
    //   Returns a number in the range 0-1023.
    static int getServiceMulticastHash( String service) {
        // The hash is multiplied by 33 and each byte is added as a signed value. Int overflow
        // wraps, but the 10-bit mask still gives 0..1023. For example, "ab" gives 97*33+98 = 3299,
        // and 3299 & 1023 = 227.
        int hash = 0;
        // Return default value of 0 for null or empty service strings
        if ((service != null) && (service.length() > 0)) {
            // Use platform default encoding
            byte[] sb = service.getBytes();
            for (int i=0; i<sb.length; i++) {
                hash *= 33;
                hash += sb[i];
            }
            // Set hash to lower 10 bits
            hash = hash & 0x03ff;
        }
        return hash;
    }

    // Converts a short bit mask to a string 
    static String toHexString( short s) {
        StringBuffer result = new StringBuffer();
        // A negative short sign-extends to eight digits, so only the last four are kept. Short
        // results are zero-padded: (short)0x8000 gives "8000" and 0x40 gives "0040". The digits
        // are lowercase.
        String hex = Integer.toHexString(s);
        int length = hex.length();
        if (length > 4) {
            result.append(hex.substring(length-4));
        }
        else if (length < 4) {
            result.append("0000".substring(0, 4 - length));
            result.append(hex);
        }
        else {
            result.append(hex);
        }
        return result.toString();
    }

    // Quote string for use in exceptions and error messages
    static String toQuotedString( String x) {
        StringBuffer y = new StringBuffer();
        if (x != null) {
            y.append("\"");
            y.append(x);
            y.append("\"");
        }
        else {
            // Null is written without quotes so it reads differently from the string "null".
            y.append("null");
        }
        return y.toString();
    }

    // We do not allow this class to be instantiated
    private Util() {}

    // Prevent cloning
    public final Object clone() throws CloneNotSupportedException {
        throw new CloneNotSupportedException("object is not cloneable");
    }

    // Prevent deserialization
    private final void readObject(ObjectInputStream ois) throws IOException {
        throw new IOException("object cannot be deserialized");
    }

    // Prevent serialization
    private final void writeObject(ObjectOutputStream oos) throws IOException {
        throw new IOException("object cannot be serialized");
    }
}
