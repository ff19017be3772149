package com.ibm.ddf.pd;

import com.ibm.ddf.pd.StateRecordProperty.TYPE;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Test if a value equals or contains another
 */
@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class Condition
{
	/**
	 * One logger is shared by all instances.
	 */
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	public enum OPERATOR {equal, not, contain};

	private String key;
	private OPERATOR op = OPERATOR.equal;
	private TYPE type = TYPE.string;
	private String val;

	/**
	 * None of the arguments are checked here. A null operator fails only when evaluate reaches its
	 * switch. A null type fails in evaluate with "no comparison support".
	 */
	public Condition(String key, OPERATOR op, TYPE type, String val) {
		this.key = key;
		this.op = op;
		this.type = type;
		this.val = val;
	}
	
	public void setKey(String key) {
		this.key = key;
	}
	
	public void setOperator(OPERATOR op) {
		this.op = op;
	}

	public void setType(TYPE type) {
		this.type = type;
	}
	
	public void setVal(String val) {
		this.val = val;
	}
	
	/**
	 * A missing key or rel property makes this return false with a warning, not throw. Unsupported
	 * type pairs and operators throw. With type rel, val names a second flow property instead of
	 * holding a literal.
	 */
	public boolean evaluate(IStateProperty propRet) throws Exception {
		StateRecordProperty keyProp = propRet.getFlowProperty(key);
		if(keyProp==null) {
			MYLOGGER.log(Level.WARNING, "null property for key '"+key+"'");
			return false;
		}
		// A null property type is treated as string. Types label and rel fall through to the final
		// throw below.
		TYPE keyType = classifyType(keyProp.getType());
		
		String rightStringVal = null;
		List<String> rightStringArray = null;
		TYPE rightType;
		if(TYPE.rel.equals(type)) {
			StateRecordProperty rightProp = propRet.getFlowProperty(val);
			if(rightProp==null) {
				MYLOGGER.log(Level.WARNING, "null property for key '"+val+"'");
				return false;
			}
			rightType = classifyType(rightProp.getType());
			if(TYPE.string.equals(rightType))
				rightStringVal = rightProp.getSimpleValue();
			else if(TYPE.string_array.equals(rightType))
				rightStringArray = rightProp.getValueList();
			else
				throw new Exception("no comparison support for '"+rightType+"'");
		} else {
			// assume right side is one of the simple types
			if(TYPE.string.equals(type)) {
				rightType = TYPE.string;
				rightStringVal = val;
			} else if(TYPE.string_array.equals(type)) {
				rightType = TYPE.string_array;
				// A null or blank literal leaves rightStringArray null. A string_array key then
				// evaluates to false for every operator. A string key still throws below.
				if(val==null||"".equals(val.trim())) {
					rightStringVal = null;
				} else {
					// Example: " a, b ,c" becomes [a, b, c]. Empty pieces are kept, so "a,,b"
					// gives [a, "", b].
					String[] arr = val.split(",");
					rightStringArray = new ArrayList<String>();
					for(String el: arr) {
						rightStringArray.add(el.trim());
					}
				}
			} else 
				throw new Exception("no comparison support for '"+type+"'");
		}
		
		// Only string vs string, string_array vs string and string_array vs string_array are
		// supported.
		if(TYPE.string.equals(keyType) && TYPE.string.equals(rightType)) { 
			return evaluateStringString(keyProp.getSimpleValue(), rightStringVal);
		} else if(TYPE.string.equals(keyType) && TYPE.string_array.equals(rightType)) {
			throw new Exception("no comparison support for 'string' OP 'string_array'");
		} else if(TYPE.string_array.equals(keyType) && TYPE.string.equals(rightType)) {
			return evaluateStringarrayString(keyProp.getValueList(), rightStringVal);
		} else if(TYPE.string_array.equals(keyType) && TYPE.string_array.equals(rightType)) {
			return evaluateStringarrayStringarray(keyProp.getValueList(), rightStringArray);
		} else 
			throw new Exception("no comparison support for '"+keyType+"' OP '"+rightType+"'");
	}

	/**
	 * Assumes types of string OP string.
	 * @param leftVal
	 * @param rightVal
	 * @return
	 */
	private boolean evaluateStringString(String leftVal, String rightVal) throws Exception {
		// A blank side makes even 'not' return false. Both sides are trimmed before comparing.
		if(leftVal==null || "".equals(leftVal.trim())) 
			return false;
		if(rightVal==null || "".equals(rightVal.trim()))
			return false;
		switch(op) {
		case equal:
			return leftVal.trim().equals(rightVal.trim());
		case not:
			return !leftVal.trim().equals(rightVal.trim());
		case contain:
			throw new Exception("operator 'contain' not supported for two 'string' variables");
		default:
			throw new Exception("unrecognized operator '"+op+"'");
		}	
	}
	
	/**
	 * Assumes types string_array OP string.
	 * @param leftList
	 * @param rightVal
	 * @return
	 * @throws Exception
	 */
	private boolean evaluateStringarrayString(List<String> leftList, String rightVal) throws Exception {
		if(leftList == null || leftList.isEmpty())
			return false;
		if(rightVal==null || "".equals(rightVal.trim()))
			return false;

		switch(op) {
		case equal:
			throw new Exception("operator 'equal' not supported for 'string_array' and 'string'");
		case not:
			throw new Exception("operator 'not' not supported for 'string_array' and 'string'");
		case contain:
			// Unlike the string case, neither rightVal nor the list elements are trimmed. " a"
			// does not match "a".
			for(String leftEl: leftList) {
				if(rightVal.equals(leftEl))
					return true;
			}
			return false;
		default:
			throw new Exception("unrecognized operator '"+op+"'");
		}
	}
	
	/**
	 * Assumes types string_array OP string_array.
	 * @param leftList
	 * @param rightList
	 * @return
	 * @throws Exception
	 */
	private boolean evaluateStringarrayStringarray(List<String> leftList, List<String> rightList) throws Exception {
		if(leftList == null || leftList.isEmpty())
			return false;
		if(rightList == null || rightList.isEmpty())
			return false;
		// equal and not ignore order and duplicates. [a, b, b] equals [b, a].
		switch(op) {
		case equal: {
			return contain(leftList, rightList, true);
		}
		case not: {
			return !contain(leftList, rightList, true);
		}
		case contain: {
			return contain(leftList, rightList, false);
		}
		default:
			throw new Exception("unrecognized operator '"+op+"'");
		}
	}
	
	/**
	 * Returns true if the left-hand-side list contains every element of the right-hand-side list.
	 * @param left
	 * @param right
	 * @param checkEquality will also check if both lists have the same number of distinct elements
	 * @return
	 */
	private static boolean contain(List<String> left, List<String> right, boolean checkEquality) {
		// Sets drop duplicates, so only distinct values are counted. For left [a, b, c] and right
		// [a, a, b], contain is true but equality is false (3 vs 2 distinct).
		Set<String> leftSet = new HashSet<String>();
		Set<String> rightSet = new HashSet<String>();
		leftSet.addAll(left);
		rightSet.addAll(right);
		
		for(String rEl: right) {
			if(!leftSet.contains(rEl))
				return false; // left set doesn't contain this right element
		}
		// every element in the right set is also in the left set
		if(checkEquality) {
			if(leftSet.size()!=rightSet.size()) {
				return false; // left set is larger, so not equal
			}
		}
		return true;
	}

	/**
	 * Converts all string types to 'string' type
	 * and all string_array to string_array
	 * @param type
	 * @return
	 */
	private static TYPE classifyType(TYPE type) {
		if(type==null)
			return TYPE.string;
		switch(type) {
		case string:
		case text:
		case ip:
		case number:
		case password:
		case sel:
		case date:
		case bool:
			return TYPE.string;
		case string_array:
		case mul_sel:
			return TYPE.string_array;
		case label: // doesn't really matter what we put here
			return TYPE.label;
		case rel: // do not use rel in this method
			return TYPE.rel;
		default:
			return TYPE.string;
		}
	}
	
	/**
	 * Every field is a String or an enum, so passing them to a new instance gives a full copy.
	 */
	public Condition deepClone(){
		Condition newCondition = new Condition(key, op, type, val);
		return newCondition;
	}
	
	public static void main(String[] args) {
		String[] left = {"aa", "bravo", "a1"};
		String[] right = {"aa", "bravo", "a1"};
		
		// Prints true: every right element is in the left list.
		System.out.println(contain(Arrays.asList(left), Arrays.asList(right), false));
	}
}
