/*
 * Holds one rule property together with an operator and tests resource properties against it. The
 * constructor checks whether the property's value is exactly the name of a ReservedValues
 * constant. If it is, the condition tests whether a property is empty or present instead of
 * comparing values. evaluate branches first on the operator and then on that reserved kind.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;

@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class Condition {

	private ResourceProperty property;
	private OPERATOR op = OPERATOR.equal;

	private ReservedValues resereved = ReservedValues.SMDF_REGULAR;

	public Condition(ResourceProperty property) throws RuleParserException {
		// the property must carry a value
		if (property == null || property.getValueObject() == null) {
			throw new RuleParserException("property is undefined");
		} else {
			try {
				// valueOf matches only exact constant names, so a value of "SMDF_EMPTY" selects
				// the emptiness test; any exception keeps the default SMDF_REGULAR.
				resereved = ReservedValues.valueOf(property.getValue());
			} catch (Exception e) {
				// do nothing - this is a regular property value
			}
		}
		this.property = property;
	}

	public Condition(ResourceProperty property, OPERATOR op) throws RuleParserException {
		// Delegating first means the null check and reserved-value detection still run before the
		// operator is replaced.
		this(property);
		this.op = op;
	}

	public static enum ReservedValues {
		SMDF_REGULAR, SMDF_EMPTY, SMDF_DEFINED
	}

	public static enum OPERATOR {
		equal, not, contain

	}

	public ReservedValues getReserved() {
		return resereved;
	}

	public ResourceProperty getProperty() {
		return property;
	}

	/**
	 * Evaluates the given resource property against this condition's property,
	 * operator and reserved value.
	 * 
	 * @param resourceProp the property of the resource, may be null
	 * @return true if the condition holds
	 */
	public boolean evaluate(ResourceProperty resourceProp) {
		// With not, the REGULAR and EMPTY cases still need a non-null argument, so evaluate(null)
		// is false for them; not SMDF_DEFINED is true only for null. Any operator without a case
		// here yields false.
		switch (op) {
		case equal:
			switch (resereved) {
			case SMDF_REGULAR:
				if (isPropertyDefined(resourceProp) && resourceProp.equals(property)) {
					return true;
				}
				break;
			case SMDF_EMPTY:
				if (isPropertyDefined(resourceProp)) {
					return isEmptySimple(resourceProp.getValueObject());
				}
				break;
			case SMDF_DEFINED:
				return isPropertyDefined(resourceProp);
			}
			break;
		case not:
			switch (resereved) {
			case SMDF_REGULAR:
				if (isPropertyDefined(resourceProp) && !resourceProp.equals(property)) {
					return true;
				}
				break;
			case SMDF_EMPTY:
				if (isPropertyDefined(resourceProp)) {
					return !isEmptySimple(resourceProp.getValueObject());
				}
				break;
			case SMDF_DEFINED:
				return !isPropertyDefined(resourceProp);
			}
			break;
		}
		return false;
	}

	public void setOperator(OPERATOR op) {
		this.op = op;
	}

	private boolean isPropertyDefined(ResourceProperty property) {
		return property != null;
	}

	/**
	 * Only null and a zero-length String count as empty; any other type, arrays included, is never
	 * empty here.
	 */
	private boolean isEmptySimple(Object value) {
		if (value == null) {
			return true;
		}
		if (value instanceof String) {
			String strVal = (String) value;
			return strVal.isEmpty();
		}

		return false;

	}
}
