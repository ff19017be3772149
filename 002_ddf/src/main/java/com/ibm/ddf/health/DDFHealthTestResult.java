/*
 * Holds one health test result: a type fixed at construction, plus a path, title, description and
 * details that stay null until their setters are called.
 */
package com.ibm.ddf.health;

/**
 * Built by DDFHealthTest from the "result" property of a test's last step.
 */
public class DDFHealthTestResult implements IDDFHealthTestResult {

	/**
	 * Final, so a result never changes kind after it is built; only the other four fields can be
	 * set later.
	 */
	private final RESULT_TYPE type;
	private String path;
	private String title;
	private String description;
	private String details;

	public DDFHealthTestResult(RESULT_TYPE type) {
		this.type = type;
	}

	@Override
	public RESULT_TYPE getType() {
		return type;
	}

	@Override
	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	@Override
	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	@Override
	public String getDetails() {
		return details;
	}

	public void setDetails(String details) {
		this.details = details;
	}
}
