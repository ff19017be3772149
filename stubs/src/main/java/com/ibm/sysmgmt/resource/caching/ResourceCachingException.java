package com.ibm.sysmgmt.resource.caching;

/**
 * Stand-in for the server plug-in API's resource cache failure (outside package, not served): thrown by
 * ResourceCachingService when the data set cannot be read, written or queried.
 */
public class ResourceCachingException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceCachingException(String message, Throwable cause) {
		super(message, cause);
	}
}
