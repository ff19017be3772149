package com.ibm.ddf.pd;

/**
 * For any variable definition there can be 
 * following the &lt;value&gt; a &lt;condition&gt; construct defining the condition on which this 
 * definition is become active. 
 * Some useful key value pairs, for conditions based on discovered Endpoint:
 * sysos: to specify operating system (value: 'win', 'linux', or 'aix')<br>
 * sysarch: to specify Endpoint architecture (value '32' or '64')<br>
 * version: to specify versioning to allow backward compatability capabilities (value should be like '1.2.3.4')<br>
 */
public class Condition {
    /**
     * With no setter for op, op stays equal unless copied by deepClone, so conditions built here
     * test for equality.
     */
    private String key = null;
    private String val = null;
    private StateRecord.Transition.OPERATOR op = StateRecord.Transition.OPERATOR.equal;

    /**
     * Evaluate the condition
     * @param referenceRetriever interface that retrieves a property out of a reference 
     * @return true if condition is satisfied
     */
    public boolean evaluate(IStateProperty referenceRetriever) {
        // Only the equal and not operators are evaluated; any other operator makes the condition
        // false.
        if (StateRecord.Transition.OPERATOR.equal.equals(this.op)) {
            StateRecordProperty refProp = referenceRetriever.getReferenceProperty(this.key);
            // A key missing from the flow makes the condition false for both operators, including
            // not.
            if (refProp != null) {
                String actualValue = refProp.getSimpleValue();
                // Values are compared as exact strings, so a version of '1.2' does not match
                // '1.2.0'.
                if (this.val != null && this.val.equals(actualValue)) {
                    return true;
                }
            }
        } else if (StateRecord.Transition.OPERATOR.not.equals(this.op)) {
            StateRecordProperty refProp = referenceRetriever.getReferenceProperty(this.key);
            if (refProp != null) {
                String actualValue = refProp.getSimpleValue();
                if (this.val != null && !this.val.equals(actualValue)) {
                    return true;
                }
            }
            
        }
        return false;
    }
    
    /**
     * Strings and the enum are immutable, so copying the references gives an independent
     * condition.
     */
    public Condition deepClone() {
        Condition newCondition = new Condition();
        newCondition.key = this.key;
        newCondition.val = this.val;
        newCondition.op = this.op;
        return newCondition;
    }
    
    public void setKey(String key) {
        this.key = key;
    }
    
    public void setVal(String val) {
        this.val = val;
    }
}
