/*
 * Implemented by both action plans here, whose execute returns true when the rule found no errors
 * and passes on InvokerException when retrieval or processing fails.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;

/**
 * Invokes IDS or IDS wrapper to execute actual call
 *
 *
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public interface IActionPlan {

    public boolean execute(RuleRecord rule, ResourceProperty[] extProperty)
	    throws InvokerException;

}
