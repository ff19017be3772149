package com.ibm.ddf.consistency.query;

import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A property expression is a query expression that defines a specific property and the query expectations for that property.
 * For example, status equals DEFINED.
 *
 */
public class PropertyExpression implements IExpression {
  /**
   * Shared general logger; operators that cannot be handled are logged at SEVERE here instead of
   * being thrown.
   */
  private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

  /**
   * Reserved words to use in your queries.
   *
   */
  public enum ReservedValues {
    UNIQUE,
    EMPTY,
    DEFINED
  };

  /**
   * Query operators
   *
   */
  public enum OperatorType {
    EQUALS("="),
    LESS_THAN("<"),
    GREATER_THAN(">"),
    LESS_THAN_OR_EQUALS("<="),
    GREATER_THAN_OR_EQUALS(">="),
    NOT_EQUALS("!="),
    OP_EQUALS("equals"),
    OP_NOT_EQUALS("not-equals"),
    OP_STARTS_WITH("starts-with"),
    OP_ENDS_WITH("ends-with"),
    OP_CONTAINS("contains"),
    OP_LIKE("like"),
    OP_ARRAY_CONTAINS("array-contains"),
    OP_ARRAY_LEN_EQ("array-len-eq"),
    OP_ARRAY_LEN_NEQ("array-len-neq"),
    OP_ARRAY_LEN_GT("array-len-gt"),
    OP_ARRAY_LEN_LT("array-len-lt");

    private final String value;

    OperatorType(String pValue) {
      value = pValue;
    }

    /**
     * @return get the operator value
     */
    public String getValue() {

      return value;
    }

    /**
     * @param strOp the String operator that will be converted to the matching OperatorType
     * @return the OperatorType
     */
    public static OperatorType getOp(String strOp) {
      // Matches the trimmed text exactly and case-sensitively against each operator's text, so "="
      // and "equals" are separate operators. Returns null when nothing matches.
      for (OperatorType op : OperatorType.values())
      {
        if (op.getValue().equals(strOp.trim())) {
          return op;
        }
      }
      return null;
    }
  }

  /**
   * The property name
   */
  private String propName;
  /**
   * The operator to use in the expression
   */
  private OperatorType op;
  /**
   * Property expected value
   */
  private String propValue;
  /**
   * The type of the property that the expression evaluates
   */
  private String propType;

  /**
   * @param pPropName String property name
   * @param pOp The OperatorType for this expression
   * @param pValue String with the expected value to evaluate in this expression
   * @throws SearchException May throw an exception
   */
  public PropertyExpression(String pPropName, OperatorType pOp, String pValue) throws SearchException {
    // A name or value that is null or zero length is rejected. The check runs on the untrimmed
    // strings.
    if ((pPropName == null) || (pValue == null) || (pPropName.length() == 0) || (pValue.length() == 0)) {
      throw new SearchException("*** Not a valid expression query ***");
    }
    propName = pPropName.trim();
    op = pOp;
    propValue = pValue.trim();
    // Null when the name has no configured type. The handlers below rely on this type, and
    // validateExpression rejects unconfigured names before the parser builds an expression.
    propType = DDFCache.getConfPropertyTypesProps().getProperty(propName);
  }

  /**
   * @return The query operator type
   */
  public OperatorType getOp() {

    return op;
  }

  /**
   * @param op OperatorType to use in the query expression
   */
  public void setOp(OperatorType op) {

    this.op = op;
  }

  /**
   * @return String expected value to be evaluated in this expression
   */
  public String getPropValue() {

    return propValue;
  }

  /**
   * @param propValue String expected value for this expression
   */
  public void setPropValue(String propValue) {

    this.propValue = propValue.trim();
  }

  /**
   * @return String property name used by this expression
   */
  public String getProperty() {

    return propName;
  }

  /**
   * @param prop String with the property name that will be used in this expression
   */
  public void setProperty(String prop) {

    this.propName = prop.trim();
  }

  /**
   * @param pPropName String property name
   * @param pOp OperatorType to associate to that property name
   * @return true if the operator is valid for this property
   */
  private static boolean isValidOperatorForProperty(String pPropName, OperatorType pOp) {
    // Allowed operators depend on the configured type of the property. An unconfigured property,
    // or a type not listed below, allows no operator.
    boolean result = false; // by default the operator is not valid for the property
    OperatorType[] validOp = null;
    String propType = DDFCache.getConfPropertyTypesProps().getProperty(pPropName);
    if (propType != null) {
      if (propType.equals("string")) {
        validOp = new OperatorType[] { OperatorType.EQUALS, OperatorType.OP_EQUALS, OperatorType.NOT_EQUALS, OperatorType.OP_NOT_EQUALS };
      } else if (propType.equals("boolean")) {
        validOp = new OperatorType[] { OperatorType.EQUALS, OperatorType.OP_EQUALS, OperatorType.NOT_EQUALS, OperatorType.OP_NOT_EQUALS };
      } else if (propType.equals("unsignedShort") || propType.equals("long") || propType.equals("integer") || propType.equals("double")) {
        validOp = new OperatorType[] { OperatorType.EQUALS, OperatorType.OP_EQUALS, OperatorType.GREATER_THAN, OperatorType.GREATER_THAN_OR_EQUALS, OperatorType.NOT_EQUALS, OperatorType.OP_NOT_EQUALS };
      } else if (propType.equals("string[]") || propType.equals("long[]") || propType.equals("integer[]") || propType.equals("boolean[]") || propType.equals(DDFConstants.PROPTYPE_DOUBLEARR)) {
        // Array types also accept array-contains and the four array length operators.
        validOp = new OperatorType[] { OperatorType.OP_ARRAY_CONTAINS, OperatorType.OP_EQUALS, OperatorType.EQUALS, OperatorType.NOT_EQUALS, OperatorType.OP_NOT_EQUALS,  OperatorType.OP_ARRAY_LEN_EQ,  OperatorType.OP_ARRAY_LEN_GT,  OperatorType.OP_ARRAY_LEN_LT, OperatorType.OP_ARRAY_LEN_NEQ};
      } else {
        validOp = new OperatorType[0]; // any other property type supports no operators
      }
    }
    if (validOp != null) {
      for (OperatorType aOp : validOp) {
        // Compared by operator text, so every alias that should be accepted has to be listed in
        // the array.
        if (aOp.getValue().equals(pOp.getValue())) {
          result = true;
        }
      }
    }
    return result;
  }

  /**
   * Validate that the user query expression is valid.
   * @param pPropertyName String property name to use
   * @param pOperator String operator to use with the property
   * @param pValue String expected value
   * @throws SearchException  if the property, value or operator are invalid
   */
  public static void validateExpression(String pPropertyName, String pOperator, String pValue) throws SearchException {

    // Checked in this order: the property is known, then the operator is known and allowed for its
    // type, then the value is not blank after trimming. For example "status = " fails on the
    // value.
    if (!isValidProperty(pPropertyName)) {
      throw new SearchException ("*** Not valid expression for property: " + pPropertyName + ". Property is not recognized by DDF Consistency subsystem ****");
    }
    OperatorType op = OperatorType.getOp(pOperator);
    if ((op != null) && isValidOperatorForProperty(pPropertyName, op)) {
      if ((pValue != null) && (pValue.trim().length() != 0)) {
        return;
      } else {
        throw new SearchException ("*** Invalid attribure format ***");
      }
    } else {
      throw new SearchException (" *** Not valid operator: " + pOperator + " for property: " + pPropertyName + " in query ***");
    }
  }

  public Set<ResourceInstance> query(String pResourceType, IDSInvoker pDSInvoker) throws SearchException {
    ResourceInstance[] resources;
    Set<ResourceInstance> resultSet = new HashSet<ResourceInstance>();
    try {
      // Fetches every resource of the type, requesting only this expression's property. All
      // filtering then happens in memory below.
      resources = pDSInvoker.getResources(false, -1, pResourceType, null, new ResourceProperty[] {new ResourceProperty(this.propName, null, this.propType) });
    } catch (InvokerException exc) {
      throw new SearchException ("*** An error occurred while attempting to retrive resources from type " + pResourceType + " ***", exc);
    } catch (ResourceException resEx) {
      throw new SearchException ("*** Unable to set property " + this.propName + " to be retrieved by the DS Invoker ***", resEx);
    }
    // The invoker gives null when no resource of the type exists
    if (resources == null) {
      return resultSet;
    }
    // Equality operators take the reserved words DEFINED, EMPTY and UNIQUE, compared
    // case-sensitively against the enum names, or a plain value. Any other operator is logged and
    // returns an empty set.
    switch (this.op) {
    case EQUALS: case OP_EQUALS: case NOT_EQUALS: case OP_NOT_EQUALS:
      if (this.propValue.equals(ReservedValues.DEFINED.toString())) {
        handleDefined(resources, resultSet);
      } else if (this.propValue.equals(ReservedValues.EMPTY.toString())) {
        handleEmpty(resources, resultSet);
      } else if (this.propValue.equals(ReservedValues.UNIQUE.toString())) {
        handleUnique(resources, resultSet);
      } else {
        handleEquals(resources, resultSet);
      }
    break;
    case OP_ARRAY_CONTAINS:
      handleArrayContains(resources, resultSet);
      break;
    case OP_ARRAY_LEN_GT : case OP_ARRAY_LEN_LT : case OP_ARRAY_LEN_EQ : case OP_ARRAY_LEN_NEQ :
      handleArrayLen(resources, resultSet);
      break;
    default:
      MYLOGGER.log(Level.SEVERE, this.op + " is Invalid Operator");
    }
    return resultSet;
  }

  /**
   * Compares the property of each resource that defines it with the value, typed as the property
   * is, as a rule condition does. The not-equals operators select the resources that differ.
   */
  private void handleEquals(ResourceInstance[] pResources, Set<ResourceInstance> pResultSet) throws SearchException {
    ResourceProperty expected;
    try {
      expected = new ResourceProperty(this.propName, this.propValue, this.propType);
    } catch (ResourceException resEx) {
      throw new SearchException ("*** Invalid value " + this.propValue + " for property " + this.propName + " ***", resEx);
    }
    boolean wantEqual = (this.op == OperatorType.EQUALS) || (this.op == OperatorType.OP_EQUALS);
    for (ResourceInstance resource : pResources) {
      if (isPropertyDefined(resource) && (resource.getProperty(this.propName).equals(expected) == wantEqual)) {
        pResultSet.add(resource);
      }
    }
  }

  /**
   * Selects the resources whose array property has an element whose text is the value.
   */
  private void handleArrayContains(ResourceInstance[] pResources, Set<ResourceInstance> pResultSet) {
    for (ResourceInstance resource : pResources) {
      Object[] values = isPropertyDefined(resource) ? (Object[])resource.getProperty(this.propName).getValueObject() : null;
      if (values != null) {
        for (Object value : values) {
          if ((value != null) && this.propValue.equals(value.toString())) {
            pResultSet.add(resource);
            break;
          }
        }
      }
    }
  }

  /**
   * DEFINED means the resource carries the property at all, whatever its value. The not-equals
   * operators select the resources that lack it.
   */
  private void handleDefined(ResourceInstance[] pResources, Set<ResourceInstance> pResultSet) {
    for (ResourceInstance resource : pResources) {
      switch (this.op) {
      case NOT_EQUALS: case OP_NOT_EQUALS:
        if ((!isPropertyDefined(resource)) && (pResultSet != null)) {
          pResultSet.add(resource);
        }
      break;
      case EQUALS: case OP_EQUALS:
        if (isPropertyDefined(resource) && (pResultSet != null)) {
          pResultSet.add(resource);
        }
        break;
      default:
        MYLOGGER.log(Level.SEVERE, this.op + " is Invalid Operator");
      }
    }
  }

  /**
   * Only resources that define the property are considered, so a resource without it is in neither
   * result. Simple values are empty when null or "". Arrays are empty when null, zero length, or
   * made only of empty elements. For example ["", null] is empty and ["a"] is not. A type outside
   * both lists throws.
   */
  private void handleEmpty(ResourceInstance[] pResources, Set<ResourceInstance> pResultSet) throws SearchException {
    ResourceProperty property;
    Object value;
    for (ResourceInstance resource : pResources) {
      if (isPropertyDefined(resource)) {
        property = resource.getProperty(this.propName);
        value = property.getValueObject();
        if (propType.equals("string") || propType.equals("long") || propType.equals("integer") || propType.equals("boolean") || propType.equals("double")) {
          switch (this.op) {
          case NOT_EQUALS: case OP_NOT_EQUALS:
            if ((!isEmptySimple(value)) && (pResultSet != null)) {
              pResultSet.add(resource);
            }
          break;
          case EQUALS: case OP_EQUALS:
            if ((isEmptySimple(value)) && (pResultSet != null)) {
              pResultSet.add(resource);
            }
            break;
          default:
            MYLOGGER.log(Level.SEVERE, this.op + " is Invalid Operator");
          }
        } else if (propType.equals("string[]") || propType.equals("long[]") || propType.equals("integer[]") || propType.equals("boolean[]") || propType.equals(DDFConstants.PROPTYPE_DOUBLEARR )) {
          switch (this.op) {
          case NOT_EQUALS: case OP_NOT_EQUALS:
            if ((value != null) && (!isEmptyArray((Object[])value)) && (pResultSet != null)) {
              pResultSet.add(resource);
            }
          break;
          case EQUALS: case OP_EQUALS:
            if (((value == null) || isEmptyArray((Object[])value)) && (pResultSet != null)) {
              pResultSet.add(resource);
            }
            break;
          default:
            MYLOGGER.log(Level.SEVERE, this.op + " is Invalid Operator");
          }
        } else {
          throw new SearchException ("*** Unrecognized Property type: " + propType + " ***");
        }
      }
    }
  }

  /**
   * Handles all of the array length operators: gt, lt, eq, neq
   * @param pResources Resources to evaluate
   * @param pResultSet HashSet of resources that match this expression
   */
  private void handleArrayLen(ResourceInstance[] pResources, Set<ResourceInstance> pResultSet) {
    Object[] values;
    int arrayLen;

    for (ResourceInstance resource : pResources) {
      // Resources without the property are skipped, and a null value counts as length 0. propValue
      // must be a decimal integer, or Integer.valueOf throws NumberFormatException. For example
      // [a, b] matches "array-len-gt 1" but not "array-len-lt 2".
      if (resource.getProperty(this.propName) != null) {
        values = (Object[])resource.getProperty(this.propName).getValueObject();
        arrayLen = (values == null)? 0 : values.length;
        boolean isComplied = false;
        switch (this.op) {
        case OP_ARRAY_LEN_EQ:
          if (arrayLen == Integer.valueOf(this.propValue).intValue()) {
            isComplied = true;
          }
          break;
        case OP_ARRAY_LEN_NEQ:
          if (arrayLen != Integer.valueOf(this.propValue).intValue()) {
            isComplied = true;
          }
          break;
        case OP_ARRAY_LEN_GT:
          if (arrayLen > Integer.valueOf(this.propValue).intValue()) {
            isComplied = true;
          }
          break;
        case OP_ARRAY_LEN_LT:
          if (arrayLen < Integer.valueOf(this.propValue).intValue()) {
            isComplied = true;
          }
          break;
        default:
          MYLOGGER.log(Level.SEVERE, this.op + " is Invalid Operator");
        }
        if (isComplied && (pResultSet != null)) {
          pResultSet.add(resource);
        }
      }
    }
  }

  /**
   * The same helpers serve both senses. For equals the result set is passed as the unique set. For
   * not-equals it is passed as the non-unique set. Types outside both lists add nothing.
   */
  private void handleUnique(ResourceInstance[] resources, Set<ResourceInstance> resultSet) {
    if (propType.equals("string") || propType.equals("long") || propType.equals("integer") || propType.equals("boolean") || propType.equals("double")) {
      if ((this.op == OperatorType.EQUALS) || (this.op == OperatorType.OP_EQUALS)) {
        handleSimpleUnique(resources, (Set<ResourceInstance>)null, resultSet);
      } else {
        handleSimpleUnique(resources, resultSet, null);
      }
    }
    if (propType.equals("string[]") || propType.equals("long[]") || propType.equals("integer[]") || propType.equals("boolean[]") || propType.equals(DDFConstants.PROPTYPE_DOUBLEARR)) {
      if ((this.op == OperatorType.EQUALS) || (this.op == OperatorType.OP_EQUALS)) {
        handleArrayUnique(resources, (Set<ResourceInstance>)null, resultSet);
      } else {
        handleArrayUnique(resources, resultSet, null);
      }
    }
  }

  /**
   * Compares every pair by equals on the values, so the cost is quadratic in the number of
   * resources. A resource with no property or a null value counts as unique. For example A=1, B=1,
   * C=2 gives unique {C} and non-unique {A, B}.
   */
  private void handleSimpleUnique(ResourceInstance[] pResources, Set<ResourceInstance> pNonUniqueSet, Set<ResourceInstance> pUniqueSet) {
    ResourceProperty property;
    Object value;
    ResourceInstance res;
    Object tgtValue;
    boolean unique;
    for (int i = 0; i < pResources.length; i++) {
      ResourceInstance resource = pResources[i];
      // A resource that does not define the property counts as unique
      unique = true;
      if (resource.getProperty(this.propName) != null) {
        property = resource.getProperty(this.propName);
        value = property.getValueObject();
        if (value != null) {
          for (int j = 0; j < pResources.length; j++) {
            res = pResources[j];
            // Relies on ResourceInstance.equals to skip the resource itself. Two entries that are
            // equal under equals are never compared with each other.
            if (!res.equals(resource)) {
              tgtValue = (res.getProperty(this.propName) == null)? null : res.getProperty(this.propName).getValueObject();
              if ((tgtValue != null) && tgtValue.equals(value)) {
                if (pNonUniqueSet != null) {
                  // Both sides of a matching pair are added. The set keeps each resource only once
                  // even when several pairs match.
                  pNonUniqueSet.add(res);
                  pNonUniqueSet.add(resource);
                }
                unique = false;
              }
            }
          }
        }
      }
      // Add it to the unique set (if it was queried for uniqueness)
      if (unique && (pUniqueSet != null)) {
        pUniqueSet.add(resource);
      }
    }
  }

  /**
   * A resource is non-unique if any of its elements appears in another resource's array. For
   * example A=[x, y], B=[y], C=[z] gives non-unique {A, B} and unique {C}. A null or empty array
   * counts as unique.
   */
  private void handleArrayUnique(ResourceInstance[] pResources, Set<ResourceInstance> pNonUniqueSet, Set<ResourceInstance> pUniqueSet) {
    ResourceProperty property;
    Object[] values;
    boolean unique;
    for (int i = 0; i < pResources.length; i++) {
      ResourceInstance resource = pResources[i];
      // A resource that does not define the property counts as unique
      unique = true;
      if (resource.getProperty(this.propName) != null) {
        property = resource.getProperty(this.propName);
        values = (Object[])property.getValueObject();
        if ((values != null) && (values.length > 0)) {
          for (Object value : values) {
            for (int j = 0; j < pResources.length; j++) {
              ResourceInstance _resource = pResources[j];
              // Only compare if the other resource does not refer to the resource being validated
              if (!_resource.equals(resource) && arrayContains(_resource.getProperty(this.propName), value)) {
                if (pNonUniqueSet != null) {
                  pNonUniqueSet.add(_resource);
                  pNonUniqueSet.add(resource);
                }
                unique = false;
              }
            }
          }
        }
      }
      // Add it to the unique set (if it was queried for uniqueness)
      if (unique && (pUniqueSet != null)) {
        pUniqueSet.add(resource);
      }
    }
  }

  /**
   * Returns false when the property is missing, its value is null, or the array is empty. Elements
   * are compared with pValue.equals.
   */
  private boolean arrayContains(ResourceProperty pProperty, Object pValue) {
    boolean result = false;
    Object[] values = (pProperty == null)? null : (Object[])pProperty.getValueObject();
    if ((values != null) && (values.length != 0)) {
      for (Object value : values) {
        if ((pValue != null) && pValue.equals(value)) {
          result = true;
          break;
        }
      }
    }
    return result;
  }

  /**
   * A zero-length array is empty. Otherwise it is empty only when every element is empty as
   * defined by isEmptySimple. values must not be null.
   */
  private boolean isEmptyArray(Object[] values) throws SearchException {
    boolean result = true;
    if (values.length != 0) {
      for (Object value : values) {
        if (!isEmptySimple(value)) {
          result = false;
          break;
        }
      }
    }
    return result;
  }

  /**
   * Only null and the zero-length String count as empty. Numbers and booleans, including 0 and
   * false, never do.
   */
  private boolean isEmptySimple(Object value) throws SearchException {
    if (value == null) {
      return true;
    } else if (value instanceof String) {
      String strVal = (String)value;
      return strVal.isEmpty();
    } else {
      return false;
    }
  }

  private boolean isPropertyDefined(ResourceInstance pResource) {
    // Presence alone counts, even when the property's value is null.
    return (pResource.getProperty(this.propName) != null);
  }

  /**
   * @param propName Name of the ResourceProperty to validate
   * @return true if the ResourceProperty exists
   */
  private static boolean isValidProperty(String propName) {

    // A property is recognised exactly when it has a configured type.
    return DDFCache.getConfPropertyTypesProps().getProperty(propName) != null;
  }
}
