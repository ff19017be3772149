package com.ibm.ddf.health;

/**
 * The result a health test's last step gives: a text (title, description, details), a URL or a file.
 */
public interface IDDFHealthTestResult {

	public static enum RESULT_TYPE {
		TEXT, URL, FILE
	}

	public RESULT_TYPE getType();

	public String getPath();

	public String getTitle();

	public String getDescription();

	public String getDetails();
}
