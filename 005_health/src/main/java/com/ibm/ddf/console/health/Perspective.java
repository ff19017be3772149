/*
 * Builds the initial layout for this perspective: the editor area is hidden and the layout is
 * marked fixed.
 */
package com.ibm.ddf.console.health;

import com.ibm.ddf.console.utils.Copyright;

import org.eclipse.ui.IPageLayout;
import org.eclipse.ui.IPerspectiveFactory;

@Copyright("\n\nLicensed Materials - Property of Example Vendor\n\n(C) Copyright Example Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Vendor.\n\n\n")
public class Perspective implements IPerspectiveFactory { 

	public Perspective() {
	}

	@Override
	public void createInitialLayout(IPageLayout layout) {
		// the editor area is not used in this perspective
		layout.setEditorAreaVisible(false);
		// A fixed layout keeps the user from moving or closing the views placed in it.
		layout.setFixed(true);
	}

}
