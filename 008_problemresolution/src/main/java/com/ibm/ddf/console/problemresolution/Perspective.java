package com.ibm.ddf.console.problemresolution;

import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

/**
 * 
 * <b>Class name</b> <code>Perspective</code><br><br>
 * 
 * Perspective for the <i>Composite Problem Determination and Resolution</i> perspective.
 * <p>
 * The perspective contains no editor area.
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Sample Corp\n\n(C) Copyright Sample Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Corp.\n\n\n")
public class Perspective implements IPerspectiveFactory {
	/**
	 * The perspective shows views only, with no editor area.
	 */
	public void createInitialLayout(IPageLayout layout) {
		// Hiding the editor area gives the views all the space in the page.
		layout.setEditorAreaVisible(false);
		// Users won't be able to change the layout.
		layout.setFixed(true);
	}
}
