package com.ibm.ddf;

import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;

/**
 * DDF_ISD is the version dedicated for ISD product</p>
 * <ul>
 * <li>This class implements connect() by connecting to the DS</p>
 * </ul>
 * 
 */

@Copyright("\n\nLicensed Materials - Property of Acme\n\n(C) Copyright Acme Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nAcme Corp.\n\n\n")
public class DDFISD extends DDF {

    /**
     * {@inheritDoc}
     */
    @Override
    public int connect() {
        return super.connectToDS();
    }

    @Override
    public int loadProperties() {
        // Nothing to load here
        return 0;
    }

    /**
     * Builds the full path of the DS command line executable from the 'ds.path' user preference.
     */
    public String getDirCliLocation() {
        String fullPathLocation = null;
        String dsPath = DDFCache.getUserPrefsProps().getProperty("ds.path");
        // A leading '/' selects Unix separators, otherwise Windows ones. For example, "/opt/ds"
        // gives "/opt/ds/bin/smcli" and "C:\ds" gives "C:\ds\bin\smcli". An empty ds.path throws
        // StringIndexOutOfBoundsException.
        if (dsPath.charAt(0) == '/') {
            fullPathLocation = dsPath + "/bin/" + "smcli";
        } else {
            fullPathLocation = dsPath + "\\bin\\" + "smcli";
        }
        return fullPathLocation;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.ibm.ddf.DDF#loadRules()
     */
    @Override
    protected int loadRules() {
        // Nothing to load here
        return 0;
    }

    @Override
    public String usageCLIGeneral() {
        return DDFCache.getMri().getString("USAGE_MODULE");
    }

    @Override
    public String usageCLIConsistency() {
        StringBuffer sb = new StringBuffer();
        // The consistency usage is followed by the list of return codes.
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
