package com.ibm.ddf.console.utils;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Specifies a Copyright Annotation for a class.
 */
@Target(value = { ElementType.TYPE })
@Retention(value = RetentionPolicy.RUNTIME)
public @interface Copyright {
	public static final String HEADER = "\n\n"
			+ "Licensed Materials - Property of Example Vendor\n\n"
			+ "(C) Copyright Example Vendor ";

	public static final String FOOTER = " All Rights Reserved."
			+ "\n\nUS Government Users Restricted Rights - Use, duplication or\n"
			+ "disclosure restricted by GSA ADP Schedule Contract with\n"
			+ "Example Vendor\n\n\n";

	// Prebuilt notice that follows the same HEADER, year text and FOOTER pattern, with fixed
	// years.
	public static final String DO_NOT_USE = HEADER + "2000, 2010" + FOOTER;

	String value() default "";
}
