package com.ibm.sysmgmt.resource.collection;

/**
 * Stand-in for the server plug-in API's failure to build a resource property (outside package, not served).
 */
public class ResourceCollectionException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceCollectionException(String message, Throwable cause) {
		super(message, cause);
	}
}
