/*
 * Checked exception type mirroring DDFNorvoVanException, with the same four constructors passing a
 * message, a cause, both or neither to Exception.
 */
package com.ibm.ddf.norvovan;

public class NorvoVanRecordException extends Exception {
	private static final long serialVersionUID = 1L;
	
	public NorvoVanRecordException() { 
	}

	public NorvoVanRecordException(String message) {
		super(message);
	}

	public NorvoVanRecordException(Throwable cause) {
		super(cause);
	}
	
	public NorvoVanRecordException(String message, Throwable cause) {
		super(message, cause);
	}
}
