package com.ibm.ddf.consistency.rule;

/**
 * One relationship stanza of a rule: the relationship type, which rule resource type sits at each
 * end, and an optional count condition.
 */
public class RelationshipRecord {

	public enum ResourceTypeKey {ResourceType_1, ResourceType_2};
	public enum ValidatorPosition {SOURCE, TARGET, NA};
	
	/**
	 *  &lt; - less than
	 *  &gt; - more than
	 */
	public enum OperatorType {
		EQUALS("eq"),
		LESS_THAN("lt"),
		GREATER_THAN("gt");

		private final String value;
		private OperatorType(String value) { this.value = value; }
		public String getValue() { return this.value; }
		/*
		 * Gets operator type enum by the abbreviation
		 * @param strOp static string from the @link OperatorType
		 * @return OperatorType
		 */
		public static OperatorType getOp(String strOp) {
			// Matching uses the trimmed abbreviation and is case-sensitive. Unknown text returns
			// null, and a null argument throws NullPointerException from trim.
			for (OperatorType op: values()) {
				if (op.getValue().equals(strOp.trim())) { return op; }
			}
			return null;
		}
	}
	
	/**
	 * The stanza name in the rule-file
	 */
	public static final String RELATIONSHIP_STANZA = "Relationship";
	
	private String mRelatiohshipType;
	private ResourceTypeKey mSourceTypeKey;
	private ResourceTypeKey mTargetTypeKey;
	
	/**
	 * These stay 0 and null when the three-argument constructor is used.
	 */
	private int value;
	private OperatorType operator;

	/**
	 * Instantiate a relationship without any validation on the cardinality between the resources
	 * @param pRelType
	 * @param pSourceTypeKey
	 * @param pTargetTypeKey
	 */
	public RelationshipRecord(String pRelType, ResourceTypeKey pSourceTypeKey,
			ResourceTypeKey pTargetTypeKey) {
		mRelatiohshipType = pRelType;
		mSourceTypeKey = pSourceTypeKey;
		mTargetTypeKey = pTargetTypeKey;
	}
	
	
	/**
	 * Relationship with cardinality between the two resources
	 * @param pRelType
	 * @param pSourceTypeKey
	 * @param pTargetTypeKey
	 * @param pValue
	 * @param pOperator
	 */
	public RelationshipRecord(String pRelType, ResourceTypeKey pSourceTypeKey,
			ResourceTypeKey pTargetTypeKey, int pValue, OperatorType pOperator) {
		// Without condition
		this(pRelType, pSourceTypeKey, pTargetTypeKey);
		// plus the condition
		this.value = pValue;
		this.operator = pOperator;
	}
	
	public OperatorType  getOperand() {
		return operator;
	}
	public int  getValue() {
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
	
	/**
	 * This method checks if the resource that should be validated against the relationship
	 * is the source or target of the relationship definition.
	 * @return The position of the current relationship to the rule-needed relationship.
	 */
	public ValidatorPosition getValidatorPosition() {

		// Any source key other than ResourceType_1, null included, yields TARGET. NA is never
		// returned.
		if (mSourceTypeKey == ResourceTypeKey.ResourceType_1 ) {
			return ValidatorPosition.SOURCE;
		} else { // must be only ResourceType_2
			return ValidatorPosition.TARGET;
		} 

	}
}
