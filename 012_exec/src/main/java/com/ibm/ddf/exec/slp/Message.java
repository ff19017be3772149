/*
 * Holds the common SLPv2 header of a message: version, function id, length, flags, next extension
 * offset, transaction id and language tag. It serializes that header for subclasses, which
 * override write to call super.write and then add their own body. toByteArray runs write into a
 * memory buffer and then patches the real total length and extension offset into the bytes at
 * their fixed offsets. Transaction ids come from one static counter that all instances share,
 * advanced under a class lock. The flag helpers read and set bits of the flags field, and toString
 * and functionIdToString render a header for diagnostics.
 */
package com.ibm.ddf.exec.slp;

import com.ibm.sysmgmt.utils.Copyright;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

// SLP protocol message base class
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n") 
abstract class Message {

    /**
     * Used by the two shorter constructors; the three-argument constructor rejects a null tag.
     */
    private static final String DEFAULT_LANGUAGE_TAG = "en";

    // Message field constants
    static final byte VERSION                    = 2;      // protocol version
    /**
     * Function ids 1 through 11 each map to a short label in functionIdToString; any other byte is
     * shown as *UNKNOWN*.
     */
    static final byte FUNCTION_ID_SERVICE_REQUEST        = 1;    // function ids
    static final byte FUNCTION_ID_SERVICE_REPLY          = 2;
    static final byte FUNCTION_ID_SERVICE_REGISTRATION   = 3;
    static final byte FUNCTION_ID_SERVICE_DEREGISTER     = 4;
    static final byte FUNCTION_ID_SERVICE_ACKNOWLEDGE    = 5;
    static final byte FUNCTION_ID_ATTRIBUTE_REQUEST      = 6;
    static final byte FUNCTION_ID_ATTRIBUTE_REPLY        = 7;
    static final byte FUNCTION_ID_DA_ADVERTISEMENT       = 8;
    static final byte FUNCTION_ID_SERVICE_TYPE_REQUEST   = 9;
    static final byte FUNCTION_ID_SERVICE_TYPE_REPLY     = 10;
    static final byte FUNCTION_ID_SA_ADVERTISEMENT       = 11;

    /**
     * Bits of the 16-bit flags field. The overflow bit is the sign bit, so it needs a cast to fit
     * a short, and it equals the Short.MIN_VALUE used by isOverflow and setOverflow.
     */
    static final short FLAG_MCAST = 0x2000;               // flags in flags field
    static final short FLAG_FRESH = 0x4000; 
    static final short FLAG_OVERFLOW = (short)0x8000; 

    // Offsets within SLPv2 packet
    static final int OFFSET_VERSION = 0;       // offsets of packet header fields
    /**
     * Each offset follows from the widths of the fields before it: version is 1 byte at 0,
     * function id 1 byte at 1, length 3 bytes at 2-4, flags 2 bytes at 5-6, next extension offset
     * 3 bytes at 7-9 and transaction id 2 bytes at 10-11, so the language tag starts at 12.
     */
    static final int OFFSET_FUNCTION_ID = 1;
    static final int OFFSET_MESSAGE_LENGTH = 2;
    static final int OFFSET_FLAGS = 5;
    static final int OFFSET_NEXT_EXTENSION_OFFSET = 7;
    static final int OFFSET_TRANSACTION_ID = 10;
    static final int OFFSET_LANGUAGE_TAG = 12;

    // Length of header beginning with version up through and including the
    //   transaction ID field
    static final int LENGTH_HEADER = 12;

    static final short ERROR_CODE_OK = 0;
    static final short ERROR_CODE_LANGUAGE_NOT_SUPPORTED = 1;
    static final short ERROR_CODE_PARSE_ERROR = 2;
    static final short ERROR_CODE_INVALID_REGISTRATION = 3;    // invalid registration
    static final short ERROR_CODE_SCOPE_NOT_SUPPORTED = 4;
    static final short ERROR_CODE_AUTHENTICATION_UNKNOWN = 5;
    static final short ERROR_CODE_AUTHENTICATION_ABSENT = 6;
    static final short ERROR_CODE_AUTHENTICATION_FAILED = 7;   // authentication failed
    // 8 not used
    static final short ERROR_CODE_VER_NOT_SUPPORTED = 9;       // unsupported version
    static final short ERROR_CODE_INTERNAL_ERROR = 10;         // Internal error
    static final short ERROR_CODE_DA_BUSY_NOW = 11;
    static final short ERROR_CODE_OPTION_NOT_UNDERSTOOD = 12;
    static final short ERROR_CODE_INVALID_UPDATE = 13;         // invalid update
    static final short ERROR_CODE_MSG_NOT_SUPPORTED = 14;
    static final short ERROR_CODE_REFRESH_REJECTED = 15;

    // Start for transaction ID numbers
    private static short nextTransactionId = (short)new Random().nextInt(Short.MAX_VALUE);

    // SLP protocol message fields

    protected short parseErrorCode = ERROR_CODE_OK;
    /**
     * The constructors leave length and nextExtensionOffset at zero, so write emits zeros there
     * and toByteArray overwrites them only in the output bytes.
     */
    protected byte version = 0;
    protected byte functionId = 0;
    protected int length = 0;
    protected short flags = 0;
    protected int nextExtensionOffset = 0;
    protected short transactionId = 0;
    protected String languageTag = "";

    /*
       0                   1                   2                   3
       0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1 2 3 4 5 6 7 8 9 0 1
      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
      |    Version    |  Function-ID  |            Length             |
      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
      | Length, contd.|            Flags              |  Next Ext Offset
      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
       Next Extension Offset, contd.|              XID              |    
      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
      |      Language Tag Length      |         Language Tag          \
      +-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+-+
     */

    protected List extensions = new ArrayList();

    /**
     * Takes a fresh id from the shared counter and uses the default language tag.
     */
    protected Message( byte functionId) throws Exception {
        this(functionId, getNextTransactionId());
    }

    protected Message( byte functionId, short transactionId) throws Exception {
        this(functionId, transactionId, DEFAULT_LANGUAGE_TAG);
    }

    /**
     * Synchronized because all instances share the static counter. The short wraps from 32767 to
     * -32768 and continues through the negative values, and the zero check skips 0, so the id
     * after -1 is 1.
     */
    private static synchronized short getNextTransactionId() {
        // Transaction ID numbers are never zero
        nextTransactionId++;
        if (nextTransactionId == 0)
            nextTransactionId++;
        return nextTransactionId;
    }

    /**
     * Leaves every header field at its initial value (version 0, function id 0, empty language
     * tag), bypassing both the null check and the id counter.
     */
    protected Message() {}

    protected Message( byte functionId, short transactionId, String languageTag) throws Exception {

        // NOTE: Packet length and next extension offset are updated later
        if (languageTag == null) {
            // An empty tag is accepted; only null is refused.
            throw new IllegalArgumentException("languageTag is null");
        }

        this.version = VERSION;
        this.functionId = functionId;
        this.transactionId = transactionId;
        this.languageTag = languageTag;
    }

    /**
     * Writes the header in wire order with big-endian multi-byte values. The language tag goes
     * through writeString, so it gets a two-byte length prefix and its reserved characters are
     * escaped. Subclasses call this first so that their fields follow the header.
     */
    public void write( MessageOutputStream buffer) throws IOException {
        buffer.writeByte(this.version);
        buffer.writeByte(this.functionId);
        buffer.writeInt24(this.length);
        buffer.writeShort(this.flags);
        buffer.writeInt24(this.nextExtensionOffset);
        buffer.writeShort(this.transactionId);
        buffer.writeString(this.languageTag);
    }

    /**
     * The buffer receives the header plus the subclass fields; the length and offset fields hold
     * the values from write until they are patched below.
     */
    public byte[] toByteArray() {
        byte[] ba = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            MessageOutputStream dos = new MessageOutputStream(bos);
            // Write fixed length header followed by sub-class fields
            write(dos);
            // Find next extension offset
            int nextExtensionOffset = 0;
            // The offset is nonzero only when extensions is non-empty, and is then the byte count
            // written so far, the point where extensions would begin.
            if (!this.extensions.isEmpty())
                nextExtensionOffset = dos.size();

            // TODO: write extensions
            ba = bos.toByteArray();
            // Patches the total byte count into the 3-byte length field at offset 2 and the
            // extension offset at offset 7; the object's own length and nextExtensionOffset fields
            // keep their previous values. For example, a bare header with tag "en" is 12 + 2 + 2 =
            // 16 bytes, so it gets length 16.
            Util.writeInt24(ba, OFFSET_MESSAGE_LENGTH, ba.length);
            Util.writeInt24(ba, OFFSET_NEXT_EXTENSION_OFFSET, nextExtensionOffset);
        }
        catch (IOException e) {}
        // ba stays null when write throws an IOException, since the exception is caught and
        // dropped.
        return ba;
    }

    String getName() {
        return functionIdToString( this.functionId);
    }

    int getLength() {
        return this.length;
    }

    short getFlags() {
        return this.flags;
    }

    /**
     * Each test masks one bit; isOverflow masks Short.MIN_VALUE, which is the same bit as
     * FLAG_OVERFLOW.
     */
    boolean isMulticast() {
        return (this.flags & FLAG_MCAST) != 0;
    }

    boolean isFresh() {
        return (this.flags & FLAG_FRESH) != 0;
    }

    boolean isOverflow() {
        return (this.flags & Short.MIN_VALUE) != 0;
    }

    short getTransactionId() {
        return this.transactionId;
    }

    /**
     * The compound assignments cast back to short implicitly; for example, flags 0x6000 with
     * setFresh(false) becomes 0x2000.
     */
    void setFresh( boolean fresh) {
        if (fresh)
            this.flags |= FLAG_FRESH; 
        else
            this.flags &= ~FLAG_FRESH; 
    }

    void setMulticast( boolean multicast) {
        if (multicast)
            this.flags |= FLAG_MCAST; 
        else
            this.flags &= ~FLAG_MCAST; 
    }

    /**
     * Setting ORs in the sign bit, and clearing ANDs with Short.MAX_VALUE (0x7FFF), which drops
     * only that bit; for example, (short)0xA000 becomes 0x2000.
     */
    void setOverflow( boolean overflow) {
        if (overflow)
            this.flags |= Short.MIN_VALUE; 
        else
            this.flags &= Short.MAX_VALUE; 
    }

    /**
     * Flags are printed as exactly four hex digits by Util.toHexString, so 0x6000 appears as
     * "0x6000 ( Multicast Fresh )", with names listed in the order of the checks below.
     */
    public String toString() {
        StringBuffer result = new StringBuffer();
        result.append("\nSLPv2 Message");
        result.append("\n  version ........................... ");
        result.append(this.version);
        result.append("\n  function id ....................... ");
        result.append(this.functionId);
        result.append(" (");
        result.append(functionIdToString( this.functionId));
        result.append(")");
        result.append("\n  length ............................ ");
        result.append(this.length);
        result.append("\n  flags ............................. ");
        result.append("0x");
        result.append(Util.toHexString(this.flags));
        if (this.flags != 0) {
            result.append(" ( ");
            if (isMulticast())
                result.append("Multicast ");
            if (isFresh())
                result.append("Fresh ");
            if (isOverflow())
                result.append("Overflow ");
            result.append(")");
        }
        result.append("\n  next extension offset ............. ");
        result.append(this.nextExtensionOffset);
        result.append("\n  transaction id .................... ");
        result.append(this.transactionId);
        result.append("\n  language tag ...................... ");
        result.append(this.languageTag);
        result.append("\n");
        return result.toString();
    }

    /**
     * The default branch yields *UNKNOWN* for ids outside 1-11, including the 0 left by the
     * no-argument constructor.
     */
    static String functionIdToString( byte functionId) {
        String result = null;
        switch (functionId) {
            case Message.FUNCTION_ID_SERVICE_REQUEST:
                result = "SrvRqst";
                break;
            case Message.FUNCTION_ID_SERVICE_REPLY:
                result = "SrvRply";
                break;
            case Message.FUNCTION_ID_SERVICE_REGISTRATION:
                result = "SrvReg";
                break;
            case Message.FUNCTION_ID_SERVICE_DEREGISTER:
                result = "SrvDeReg";
                break;
            case Message.FUNCTION_ID_SERVICE_ACKNOWLEDGE:
                result = "SrvAck";
                break;
            case Message.FUNCTION_ID_ATTRIBUTE_REQUEST:
                result = "AttrRqst";
                break;
            case Message.FUNCTION_ID_ATTRIBUTE_REPLY:
                result = "AttrRply";
                break;
            case Message.FUNCTION_ID_DA_ADVERTISEMENT:
                result = "DAAdvert";
                break;
            case Message.FUNCTION_ID_SERVICE_TYPE_REQUEST:
                result = "SrvTypeRqst";
                break;
            case Message.FUNCTION_ID_SERVICE_TYPE_REPLY:
                result = "SrvTypeRply";
                break;
            case Message.FUNCTION_ID_SA_ADVERTISEMENT:
                result = "SAAdvert";
                break;
            default:
                result = "*UNKNOWN*";
                break;
        }
        return result;
    }
}
