/*
 * Extends Properties so that values lose surrounding whitespace when stored through setProperty
 * and when read through either getProperty.
 */
package com.ibm.ddf.utils;

import java.util.Properties;

/** 
 * Properties whose values are trimmed when set and read.
 */
public class DDFProperties extends Properties {

	private static final long serialVersionUID = -5171318836477837599L;

	@Override
	public Object setProperty(String name, String value) {
		return super.setProperty(name, null == value ? null : value.trim());
	}

	@Override
	public String getProperty(String name) {
		String prop = super.getProperty(name);
		return null == prop ? null : prop.trim();
	}
	
	@Override
	public String getProperty(String name, String defaultValue) {
		// A default is trimmed as well, so " 5 " comes back as "5".
		String prop = super.getProperty(name, defaultValue);
		return null == prop ? null : prop.trim();
	}
	
}
