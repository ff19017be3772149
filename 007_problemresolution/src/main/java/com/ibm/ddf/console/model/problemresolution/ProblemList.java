/*
 * Keeps an ordered list of ProblemCategory objects and routes each new problem to the category
 * whose title matches the given id.
 */
package com.ibm.ddf.console.model.problemresolution;

import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;

@Copyright ( "\n\nLicensed Materials - Property of Northwind\n\n(C) Copyright Northwind Inc. 2013 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nNorthwind Inc." + "\n\n\n" )
public class ProblemList extends ArrayList<ProblemCategory>
{

	private static final long serialVersionUID = -2973192808876559723L;

	public void addCategory(ProblemCategory problemsCategory)
	{
		add(problemsCategory);
	}

	// categoryId is compared with category titles; when it is null or matches none, the problem is
	// dropped without any error.
	public void addProblem(String categoryId, ProblemDescriptor problem)
	{
		ProblemCategory category = getCategory(categoryId);
		if (category != null)
		{
			category.addProblem(problem);
		}
	}

	private ProblemCategory getCategory(String title)
	{
		if (title == null)
		{
			return null;
		}

		ProblemCategory category = null;
		// The category == null test ends the scan at the first match, so when titles are
		// duplicated the earliest added category wins.
		for (int i = 0; category == null && i < size(); i++)
		{
			ProblemCategory c = get(i);
			if (title.equals(c.getTitle()))
			{
				category = c;
			}
		}
		return category;
	}
}
