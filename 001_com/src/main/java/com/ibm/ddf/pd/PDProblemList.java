/*
 * An ordered list of problem categories. Problems are filed under a category by matching its
 * title.
 */
package com.ibm.ddf.pd;

import java.util.ArrayList;

public class PDProblemList extends ArrayList<PDProblemCategory> {

	private static final long serialVersionUID = -2973192808876559723L;

	public PDProblemList() {
		super();
	}

	public void addCategory(PDProblemCategory problemsCategory) {
		add(problemsCategory);
	}

	/**
	 * If no category has this title, or the title is null, the problem is dropped without any
	 * error.
	 */
	public void addProblem(String categoryId, PDProblemDescriptor problem) {
		PDProblemCategory category = getCategory(categoryId);
		if (category != null)
			category.addProblem(problem);
	}

	private PDProblemCategory getCategory(String title) {
		if (title == null)
			return null;

		PDProblemCategory category = null;
		PDProblemCategory c;

		// The loop stops at the first match, so when titles repeat, the earliest category wins.
		for (int i = 0; category == null && i < size(); i++) {
			c = get(i);
			if (title.equals(c.getTitle()))
				category = c;
		}

		return category;
	}
}
