/*
 * Wraps a DataOutputStream to write SLP wire types: single bytes, big-endian shorts, three-byte
 * integers, and strings prefixed by a two-byte byte count. The list, predicate and
 * previous-responder writers each build one string and hand it to writeString with escaping off,
 * while the one-argument writeString escapes reserved characters first. size reports the bytes
 * written so far, which Message.toByteArray uses to find where extensions would begin.
 */
package com.ibm.ddf.exec.slp;

import com.ibm.sysmgmt.utils.Copyright;

import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UTFDataFormatException;
import java.net.InetAddress;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

// Message output stream
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n") 
final class MessageOutputStream {

    static final int SIZEOF_BYTE = 1;
    static final int SIZEOF_SHORT = 2;
    static final int SIZEOF_INT = 4;
    static final int SIZEOF_LONG = 8;

    private DataOutputStream dos = null;

    MessageOutputStream( OutputStream os) {
        this.dos = new DataOutputStream(os);
    }
    final int size() {
        return this.dos.size();
    }
    final void writeByte( int b) throws IOException {
        this.dos.writeByte(b);
    }
    final void writeShort( int s) throws IOException {
        this.dos.writeShort(s);
    }
    /**
     * Writes only the low 24 bits, most significant first; for example, 0x012345 gives 01 23 45,
     * and 0x1000000 is written as 00 00 00.
     */
    final void writeInt24( int i) throws IOException {
        this.dos.write((i >>> 16) & 0xff);
        this.dos.write((i >>> 8)  & 0xff);
        this.dos.write((i >>> 0)  & 0xff);
    }
    // write a list of strings without enclosing parenthesis
    final void writeList( List list) throws IOException {
        // Each element is escaped on its own before the commas are added, so a comma inside an
        // element becomes \2c and only the separators stay literal. The joined string is then
        // written unescaped to keep it that way. A null or empty list writes a zero length.
        StringBuffer value = new StringBuffer();
        if (list != null) {
            // Locks the list while iterating, which is the same lock a
            // Collections.synchronizedList wrapper uses.
            synchronized (list) {
                Iterator i = list.iterator();
                while (i.hasNext()) {
                    Object element = i.next();
                    value.append(Util.toEscapedString(element.toString()));
                    // If there are more, then append comma
                    if (i.hasNext())
                        value.append(",");
                }
            }
        }
        // Write list as a single string according to spec
        writeString(value.toString(), false);
    }

    final void writePredicate( String predicate) throws IOException {
        // Write predicate as a single string according to spec
        writeString(predicate, false);
    }

    /**
     * Joins in the same way as writeList, using each address's textual host address.
     */
    final void writePreviousResponderList( Set previousResponders) 
        throws IOException {
        StringBuffer value = new StringBuffer();
        if (previousResponders != null) {
            synchronized (previousResponders) {
                Iterator i = previousResponders.iterator();
                while (i.hasNext()) {
                    InetAddress ia = (InetAddress)i.next();
                    value.append(Util.toEscapedString(ia.getHostAddress()));
                    // If there are more, then append comma
                    if (i.hasNext())
                        value.append(",");
                }
            }
        }
        // Write list as a single string according to spec
        writeString(value.toString(), false);
    }

    final void writeString( String s) throws IOException {
        // Write string with default of escaping 
        writeString(s, true);
    }

    /**
     * A null string is written as an empty string with length 0. The prefix is a UTF-8 byte count,
     * not a char count, so non-ASCII text takes more than one byte per character. Byte arrays of
     * 65535 bytes or more are refused with UTFDataFormatException before anything is written.
     */
    final void writeString( String s, boolean escape) throws IOException {
        if (s == null)
            s = "";
        if (escape)
            s = Util.toEscapedString(s);
        byte[] rgb = s.getBytes("UTF-8");
        if (rgb.length < 65535) {
            this.dos.writeShort(rgb.length);
            this.dos.write(rgb);
        }
        else {
            throw new UTFDataFormatException();
        }
    }
}
