/*
 * Checked exception type with the four standard Exception constructors, taking a message, a cause,
 * both or neither.
 */
package com.ibm.ddf.norvovan;

public class DDFNorvoVanException extends Exception {
	private static final long serialVersionUID = 1L;

	public DDFNorvoVanException() { 
	}

	public DDFNorvoVanException(String message) {
		super(message);
	}

	public DDFNorvoVanException(Throwable cause) {
		super(cause);
	}

	public DDFNorvoVanException(String message, Throwable cause) {
		super(message, cause);
	}
}
