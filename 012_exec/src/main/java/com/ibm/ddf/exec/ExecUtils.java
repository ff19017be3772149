/*
 * Decodes fixed-size binary integers: ReadLong64 assembles the eight bytes starting at off as a
 * little-endian long, so off + 7 must lie inside the buffer.
 */
package com.ibm.ddf.exec;

import com.ibm.sysmgmt.utils.Copyright;

@Copyright(value=
	"\n\n" + 
    "Licensed Materials - Property of IBM\n\n" +
    "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" +
    "US Government Users Restricted Rights - Use, duplication or\n" +
    "disclosure restricted by GSA ADP Schedule Contract with\n" +
    "IBM Corp.\n\n\n")
public class ExecUtils {
    public static final long ReadLong64(byte buffer[], int off)
    {
        int lsxlnt = (0xff & buffer[off + 0])          |
                     ((0xff & buffer[off + 1]) << 8)   |
                     ((0xff & buffer[off + 2]) << 16)  |
                     ((0xff & buffer[off + 3]) << 24);

        int mslnt = (0xff & buffer[off + 4])           |
                    ((0xff & buffer[off + 5]) << 8)    |
                    ((0xff & buffer[off + 6]) << 16)   |
                    ((0xff & buffer[off + 7]) << 24);

        // The low half is masked before the OR so its top bit does not sign-extend: low 0x80000000
        // with high 0 gives 0x80000000, not a negative value.
        return (((long)mslnt) << 32) |
                ((long)lsxlnt & 0xFFFFFFFFL);
    }

}
