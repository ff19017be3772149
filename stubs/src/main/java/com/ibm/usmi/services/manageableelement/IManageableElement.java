package com.ibm.usmi.services.manageableelement;

import java.util.List;
import java.util.Locale;

import com.ibm.sysmgmt.resource.collection.Property;

/**
 * Stand-in for the server's managed element (outside package, not served): a managed endpoint, with an object id
 * (OID), a Guid and properties; "DisplayName" is its name.
 */
public interface IManageableElement {

	String getResourceType();

	String getGUID();

	long getObjectID();

	Property getProperty(String id, Locale locale);

	List<String> getPropertyIDList();

	List<Property> getProperties(List<String> ids, Locale locale);
}
