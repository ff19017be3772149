package com.ibm.ddf.consistency;

import com.ibm.ddf.console.utils.Copyright;

@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class DirectorOfflineConsistencyTextReport extends ConsistencyRuleTextReport {

	/**
	 * Keeps the parent rules text report and replaces only the sub-header title with the
	 * log-collector one.
	 */
	@Override
	protected String getSubHeaderTitle() {
		return mri.getString("DDF500_LOG_COLLECTOR"); //$NON-NLS-1$
	}

}
