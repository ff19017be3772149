/*
 * Holds the meta class elements of one CIM namespace keyed by class name, and reports a class's
 * key properties by walking up its chain of parent classes.
 */
package com.ibm.ddf.ngp.invokers;

import com.ibm.ddf.console.utils.Copyright;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

@Copyright("""


Licensed Materials - Property of IBM

(C) Copyright IBM Corp. 2013 All Rights Reserved.

US Government Users Restricted Rights - Use, duplication or
disclosure restricted by GSA ADP Schedule Contract with
IBM Corp.


""")
public class CimSchema {

	private String namespace;

	private Map<String, MetaClassElement> sClassNameToClassElement = new HashMap<String, MetaClassElement>();

	public CimSchema(String namespace) {

		this.namespace = namespace;

	}

	public String getNameSpace() {

		return namespace;

	}

	public void addMetaClassElement(MetaClassElement element) {

		// A later element with the same class name replaces the earlier one.
		sClassNameToClassElement.put(element.getClassName(), element);

	}

	/**
	 * Gathers the key properties of the class and each registered ancestor. The walk stops at a
	 * null parent or at the first class never added, so an unknown class gives an empty set.
	 */
	public Set<String> getKeyedProeprties(String className) {

		Set<String> result = new HashSet<String>();

		String parentClassName = className;

		while (parentClassName != null) {

			MetaClassElement element = sClassNameToClassElement
					.get(parentClassName);

			if (element == null) {
				break;
			}

			result.addAll(element.getKeyedProperties());

			parentClassName = element.getParentClassName();

		}

		return result;

	}

}
