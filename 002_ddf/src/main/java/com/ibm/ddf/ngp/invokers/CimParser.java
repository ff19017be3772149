/*
 * Converts CIM instances from a WBEM iterator into ResourceInstance objects of the CIM layer,
 * optionally limited to a set of property names. parseCimInstances drains the iterator and calls
 * parseCimInstance for each element. That method checks the object path, creates the resource and
 * passes each property through parseProperty for type mapping. Failures are logged and skipped at
 * both levels, so a bad instance or property shrinks the result rather than ending the call.
 */
package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.sentrysoftware.wbem.javax.cim.CIMDataType;
import org.sentrysoftware.wbem.javax.cim.CIMInstance;
import org.sentrysoftware.wbem.javax.cim.CIMProperty;
import org.sentrysoftware.wbem.javax.wbem.CloseableIterator;

@Copyright("""


Licensed Materials - Property of IBM

(C) Copyright IBM Corp. 2013 All Rights Reserved.

US Government Users Restricted Rights - Use, duplication or
disclosure restricted by GSA ADP Schedule Contract with
IBM Corp.


""")
public class CimParser {

	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	public static List<ResourceInstance> parseCimInstances(
			CloseableIterator<CIMInstance> cimInstances, Set<String> propIds)
			throws InvokerException {

		List<ResourceInstance> resources = new ArrayList<ResourceInstance>();

		// The iterator is read to its end, and instances rejected by parseCimInstance are simply
		// left out of the returned list.
		while (cimInstances.hasNext()) {

			CIMInstance cimInstance = cimInstances.next();

			try {

				ResourceInstance resource = parseCimInstance(cimInstance,
						propIds);

				resources.add(resource);

			} catch (InvokerException e) {

				MYLOGGER.log(Level.SEVERE,
						"*** Error in parsing instance. Ignoring... ***", e);

			}

		}

		return resources;

	}

	public static ResourceInstance parseCimInstance(CIMInstance cimInstance,
			Set<String> pPropIds) throws InvokerException {

		CIMProperty<?> nameProp = cimInstance.getProperty("Name");

		// An instance without a Name property gets an empty name instead of being rejected.
		String nameValue = nameProp == null ? "" : (String) nameProp.getValue();

		String objectPath = cimInstance.getObjectPath() == null ? null
				: cimInstance.getObjectPath().toString();

		String objectName = cimInstance.getObjectPath() == null ? null
				: cimInstance.getObjectPath().getObjectName();

		// Both the path's string form and its object name must be present and non-empty, otherwise
		// the instance is rejected and dropped by parseCimInstances.
		if (objectPath == null || objectPath.isEmpty()) {

			throw new InvokerException(
					"*** Object path for CIM instance is missing ***");

		}

		if (objectName == null || objectName.isEmpty()) {

			throw new InvokerException(
					"*** Object name for CIM instance is missing from object path ***");

		}

		ResourceInstance resource = new ResourceInstance(nameValue, objectPath,
				objectName, ResourceInstance.ResourceLayer.CIM);

		CIMProperty<?>[] cimProperties = cimInstance.getProperties();

		// An instance with a valid path but no properties is still rejected.
		if (cimProperties == null || cimProperties.length == 0) {
			throw new InvokerException(
					"*** Instance contains no properties ***");
		}

		for (CIMProperty<?> cimProperty : cimProperties) {

			try {

				ResourceProperty prop = parseProperty(cimProperty);

				// A null pPropIds keeps every supported property; otherwise names must match
				// exactly. parseProperty returns null for arrays and unmapped types, and those are
				// dropped here.
				if (prop != null
						&& (pPropIds == null || pPropIds.contains(prop
								.getName()))) {
					resource.setProperty(prop);
				}

			} catch (InvokerException e) {

				// A single bad property is logged and skipped, so the resource is still returned
				// with the properties that did parse.
				MYLOGGER.log(Level.SEVERE, "*** Error in parsing property ***",
						e);

			} catch (ResourceException e) {

				MYLOGGER.log(Level.SEVERE, "*** Error in parsing property ***",
						e);

			}

		}

		MYLOGGER.log(Level.FINEST, "\n" + resource.toString());

		return resource;

	}

	/**
	 * Maps five scalar CIM types (string, uint32, sint32, uint16, boolean) to type names; arrays
	 * and every other type return null. The value is stored in its toString form, so a uint32 of
	 * 42 becomes "42" typed "unsignedInt", and a null value stays null.
	 */
	private static ResourceProperty parseProperty(CIMProperty<?> cimProperty)
			throws InvokerException {

		ResourceProperty prop = null;

		String name = cimProperty.getName();

		CIMDataType type = cimProperty.getDataType();

		Object value = cimProperty.getValue();

		if (type.isArray()) {

			MYLOGGER.log(Level.FINEST, "Ignoring CIM property" + name
					+ " . Not supporting CIM array properties...");
			return prop;

		}

		String resourcePropertyType = "";

		// map the CIM data type code to a resource property type
		if (type.getType() == CIMDataType.STRING) {
			resourcePropertyType = "string";
		} else if (type.getType() == CIMDataType.UINT32) {

			resourcePropertyType = "unsignedInt";

		} else if (type.getType() == CIMDataType.SINT32) {

			resourcePropertyType = "int";

		} else if (type.getType() == CIMDataType.UINT16) {

			resourcePropertyType = "unsignedShort";

		} else if (type.getType() == CIMDataType.BOOLEAN) {

			resourcePropertyType = "boolean";

		}

		if (resourcePropertyType.isEmpty()) {

			MYLOGGER.log(Level.FINEST, "Ignoring CIM property: " + name
					+ ". Not supported by SMDF...");
			return prop;

		}

		try {

			prop = new ResourceProperty(name, value == null ? null : value
					.toString(), resourcePropertyType);

		} catch (ResourceException e) {

			throw new InvokerException("*** Unable to set property " + name
					+ " ***", e);

		}

		return prop;

	}

}
