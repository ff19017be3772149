/*
 * Holds one relationship entry of a rule: a relationship type string, the two ResourceTypeKey ends
 * (source and target), and an optional numeric value with an OperatorType comparison. The
 * three-argument constructor leaves value at 0 and operator null. The five-argument constructor
 * chains to it and then sets both. getValidatorPosition works out the validator end from the
 * source key alone, and OperatorType.getOp maps short text operators back to enum constants.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.console.utils.Copyright;

@Copyright(value =

"\n" +

		"\n" +

		"Licensed Materials - Property of Example Vendor\n" +

		"\n" +

		"(C) Copyright Example Vendor Ltd. 2013 All Rights Reserved.\n" +

		"\n" +

		"US Government Users Restricted Rights - Use, duplication or\n" +

		"disclosure restricted by GSA ADP Schedule Contract with\n" +

		"Example Vendor Ltd.\n" +

		"\n" +

		"\n"

)
public class RelationshipRecord {
	public static final String RELATIONSHIP_STANZA = "Relationship";

	/**
	 * relatiohshipType
	 */
	private String mRelatiohshipType;

	private ResourceTypeKey mSourceTypeKey;
	private ResourceTypeKey mTargetTypeKey;
	/**
	 * Stays 0 when the three-argument constructor is used, as operator stays null.
	 */
	private int value;
	private OperatorType operator;

	public RelationshipRecord(String pRelType, ResourceTypeKey pSourceTypeKey, ResourceTypeKey pTargetTypeKey) {
		mRelatiohshipType = pRelType;
		mSourceTypeKey = pSourceTypeKey;
		mTargetTypeKey = pTargetTypeKey;
	}

	public RelationshipRecord(String pRelType, ResourceTypeKey pSourceTypeKey, ResourceTypeKey pTargetTypeKey,
			int pValue, OperatorType pOperator) {
		this(pRelType, pSourceTypeKey, pTargetTypeKey);
		value = pValue;
		operator = pOperator;
	}

	/**
	 * Returns the operator despite the name; null when the record was built without a value and
	 * operator.
	 */
	public OperatorType getOperand() {
		return operator;
	}

	public int getValue() {
		return value;
	}

	public String getRelatiohshipType() {
		return mRelatiohshipType;
	}

	public ResourceTypeKey getSourceTypeKey() {
		return mSourceTypeKey;
	}

	public ResourceTypeKey getTargetTypeKey() {
		return mTargetTypeKey;
	}

	public enum ResourceTypeKey {
		ResourceType_1, ResourceType_2
	};

	public ValidatorPosition getValidatorPosition() {
		// Only the source key decides: a source of ResourceType_1 gives SOURCE, and any other
		// source (ResourceType_2 or null) gives TARGET. NA is never returned here.
		if (mSourceTypeKey == ResourceTypeKey.ResourceType_1)
			return ValidatorPosition.SOURCE;
		else
			return ValidatorPosition.TARGET;
	}

	public enum ValidatorPosition {
		SOURCE, TARGET, NA
	};

	public enum OperatorType {
		EQUALS("eq"), LESS_THAN("lt"), GREATER_THAN("gt");

		private final String value;

		private OperatorType(String value) {
			this.value = value;
		}

		public String getValue() {
			return value;
		}

		/**
		 * Compares the trimmed input with the codes "eq", "lt" and "gt", so " lt " gives
		 * LESS_THAN. An unknown code gives null, and a null strOp throws NullPointerException from
		 * trim.
		 */
		public static OperatorType getOp(String strOp) {
			for (OperatorType op : OperatorType.values()) {
				if (op.getValue().equals(strOp.trim()))
					return op;
			}
			return null;
		}

	}

}
