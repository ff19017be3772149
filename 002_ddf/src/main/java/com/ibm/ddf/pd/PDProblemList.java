/*
 * A list of problem categories that adds one step: it files a descriptor into a category found by
 * title. Categories are added in order with addCategory, and addProblem searches that order.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;

@Copyright
(                                                                                                                                                                                                                                    
"\n\nLicensed Materials - Property of IBM\n\n" + 
"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" + 
"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n"
)

public class PDProblemList extends ArrayList<PDProblemCategory> {

	/**
	 * The class is a special ArrayList in which each element is of type 
	 * PDProblemCategory
	 */
	private static final long serialVersionUID = -2973192808876559723L;

	public void addCategory(PDProblemCategory problemsCategory) {
		add(problemsCategory);
	}

	// The categoryId argument is compared against category titles. If it is null or matches no
	// title, the problem is dropped without any error.
	public void addProblem(String categoryId, PDProblemDescriptor problem) {
		PDProblemCategory category = getCategory(categoryId);
        
		if(category != null){
			category.addProblem(problem);
		}
	}

	// Scans in list order and stops at the first title that matches. Example: with two categories
	// both titled Network, only the first one ever receives problems.
	private PDProblemCategory getCategory(String title) {
		if (title == null)
			return null;

		PDProblemCategory category = null;
		for(int i=0; category==null && i<size(); i++)
		{
			PDProblemCategory c = get(i);
			if(title.equals(c.getTitle())) 
				category = c;
		}

		return category;
	}

}
