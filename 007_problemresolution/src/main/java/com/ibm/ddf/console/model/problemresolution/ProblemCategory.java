/*
 * Groups ProblemDescriptor entries under a title that ProblemList uses to look categories up;
 * problems are added and read back by index in insertion order.
 */
package com.ibm.ddf.console.model.problemresolution;

import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;

@Copyright ( "\n\nLicensed Materials - Property of Northwind\n\n(C) Copyright Northwind Inc. 2013 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Inc." + "\n\n\n" )
public class ProblemCategory
{
	private String title;
	// ArrayList for this category
	private ArrayList<ProblemDescriptor> problemList;

	public ProblemCategory(String title)
	{
		this.title = title;
		this.problemList = new ArrayList<ProblemDescriptor>();
	}

	// Stores the caller's list reference itself rather than a copy, so later changes made through
	// either side are seen by both.
	public ProblemCategory(String title, ArrayList<ProblemDescriptor> problemList)
	{
		this.title = title;
		this.problemList = problemList;
	}

	public String getTitle()
	{
		return title;
	}

	public void addProblem(ProblemDescriptor problem)
	{
		problemList.add(problem);
	}

	// The index is zero-based in insertion order; ArrayList throws IndexOutOfBoundsException for
	// any index outside 0 to getProblemListSize() minus one.
	public ProblemDescriptor getProblem(int location)
	{
		return problemList.get(location);
	}

	public int getProblemListSize()
	{
		return problemList.size();
	}

}
