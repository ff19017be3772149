/*
 * Contract for the top-level object: load settings, connect with client properties, and supply
 * consistency, PD and health modules.
 */
package com.ibm.ddf;

import com.ibm.ddf.consistency.IDDFConsistency;
import com.ibm.ddf.health.IDDFHealth;
import com.ibm.ddf.pd.IDDFPD;
import com.ibm.ddf.utils.DDFProperties;

public interface IDDF {
    int loadDDFSettings();

    int connect(DDFProperties ddfClientProperties);

    IDDFConsistency getConsistencyModule();

    IDDFPD getPDModule();

    IDDFHealth getHealthModule();


}
