/*
 * A named list type for HealthTest values that adds no members, so it behaves exactly as an
 * ArrayList of HealthTest.
 */
package com.ibm.ddf.console.model.health;

import java.util.ArrayList;

@com.ibm.ddf.console.utils.Copyright ( value = "\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n" )
public class HealthTestList extends ArrayList<HealthTest> {}
