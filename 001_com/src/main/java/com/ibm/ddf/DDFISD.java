/*
 * Supplies the DDF behaviour for this module: connecting goes straight to connectToDS, no
 * properties or rules are loaded, and CLI usage text comes from message keys in DDFCache.getMri().
 * getDirCliLocation builds the smcli path from the user preference ds.path.
 */
package com.ibm.ddf;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;

@Copyright("\n\nLicensed Materials - Property of Example Corp\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class DDFISD extends DDF {

    @Override
    public int connect(boolean offlineScan) {
        return connectToDS(offlineScan);
    }

    @Override
    public int loadProperties() {
        return 0;
    }

    public String getDirCliLocation() {

        String fullPathLocation;
        String dsPath = DDFCache.getUserPrefsProps().getProperty("ds.path");
        // A leading '/' is taken as a Unix-style path, so / separators are used; anything else
        // gets backslashes, for example C:\ds gives C:\ds\bin\smcli. ds.path must be set and
        // non-empty because charAt(0) is read directly.
        if (dsPath.charAt(0) == '/') {
            fullPathLocation = dsPath + "/bin/" + "smcli";
        } else {
            fullPathLocation = dsPath + "\\bin\\" + "smcli";
        }

        return fullPathLocation;
    }

    @Override
    protected int loadRules() {
        // no rules are loaded for ISD
        return 0;
    }

    @Override
    public String usageCLIGeneral() {
        return DDFCache.getMri().getString("USAGE_MODULE");
    }

    @Override
    public String usageCLIConsistency() {
        StringBuffer sb = new StringBuffer();
        // Consistency usage is the module's consistency text followed by the return-code list, in
        // that order.
        sb.append(DDFCache.getMri().getString("USAGE_CONSISTENCY"));
        sb.append(DDFCache.getMri().getString("USAGE_RC_LIST"));
        return sb.toString();
    }

    @Override
    public String usageCLIPD() {
        StringBuffer sb = new StringBuffer();
        sb.append(DDFCache.getMri().getString("USAGE_PD"));
        return sb.toString();
    }
}
