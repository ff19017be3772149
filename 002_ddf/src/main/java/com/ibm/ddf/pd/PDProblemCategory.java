/*
 * A titled group of problem descriptors, used as an element of PDProblemList. PDProblemList finds
 * categories by title, not by id. The one-argument constructor leaves id null and starts an empty
 * ArrayList, while the three-argument constructor keeps the caller's list object, so addProblem
 * appends to that same list.
 */
package com.ibm.ddf.pd;

import com.ibm.ddf.console.utils.Copyright;

import java.util.ArrayList;
import java.util.List;

@Copyright
(                                                                                                                                                                                                                                    
"\n\nLicensed Materials - Property of IBM\n\n" + 
"(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n" + 
"US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n"
)

public class PDProblemCategory 
{

	private String id; //reference id (i.e. header ID)
	private String title; //header title string
	private List<PDProblemDescriptor> problemList; //list of problems under this category
	
	// The id stays null, so only the title can identify this category.
	public PDProblemCategory (String title)
	{	
		this.title = title;
		this.problemList = new ArrayList<PDProblemDescriptor>();
	}
	
	// The given list is stored as is, not copied.
	public PDProblemCategory(String id, String title, List<PDProblemDescriptor> problemList) {
		super();
		this.id = id;
		this.title = title;
		this.problemList = problemList;
	}
	
	public String getId() {
		return id;
	}
	
	public String getTitle() {
		return title;
	}
	
	public void addProblem(PDProblemDescriptor problem) {
		problemList.add(problem);
	}
	
	// Location is a zero-based index; out-of-range values throw as List.get does.
	public PDProblemDescriptor getProblem(int location) {
		return problemList.get(location);
	}
	
	public int getProblemListSize() {
		return problemList.size();
	}

	
}
