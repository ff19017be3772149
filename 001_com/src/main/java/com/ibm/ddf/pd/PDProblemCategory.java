/*
 * A titled group of problem descriptors, kept in insertion order. The two-argument constructor
 * stores the caller's list itself, so later changes made through either reference are shared.
 */
package com.ibm.ddf.pd;

import java.util.ArrayList;
import java.util.List;

public class PDProblemCategory {
	private String title;
	private List<PDProblemDescriptor> problemList;

	public PDProblemCategory(String title) {
		this.title = title;
		this.problemList = new ArrayList<PDProblemDescriptor>();
	}

	public PDProblemCategory(String title, List<PDProblemDescriptor> problemList) {
		this.title = title;
		this.problemList = problemList;
	}

	public String getTitle() {
		return title;
	}

	public void addProblem(PDProblemDescriptor problem) {
		problemList.add(problem);
	}

	/**
	 * An index outside 0 to size minus one throws IndexOutOfBoundsException.
	 */
	public PDProblemDescriptor getProblem(int location) {
		return problemList.get(location);
	}

	public int getProblemListSize() {
		return problemList.size();
	}
}
