/*
 * Sets up the CMM side of a scan and the data its consistency checks use. connect checks the cmm.*
 * user preferences, builds a CIM client and an SSH client from them, tests the SSH link by listing
 * Flex components, and stores the results in DDFCache before it hands off to connectToDS. An
 * offline scan skips all of that. loadProperties stores a CIM class schema in DDFCache and then
 * loads the blade type properties, and loadRules parses cmm-rules.xml into the cache. Failures
 * come back as nonzero int codes rather than exceptions, and connect stops at the first one.
 */
package com.ibm.ddf.ngp;

import com.ibm.ddf.DDF;
import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.consistency.rule.XMLRuleParser;
import com.ibm.ddf.invokers.CIMRetreive;
import com.ibm.ddf.invokers.ICommandClient;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.sshexec.DDFSSHCLient;
import com.ibm.ddf.ngp.invokers.CMMCLIInvoker;
import com.ibm.ddf.ngp.invokers.CimSchema;
import com.ibm.ddf.ngp.invokers.DDFCimInvoker;
import com.ibm.ddf.ngp.invokers.MetaClassElement;
import com.ibm.ddf.ngp.invokers.RootSpec;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFProperties;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * NGP module
 */

@Copyright("\n\nLicensed Materials - Property of IBM\n\n" + "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
		+ "US Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class NGP extends DDF {

    private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    @Override
    public int connect(boolean offlineScan) {
	// Only an online scan touches the CMM; with offlineScan true nothing is checked or connected,
	// and the result is whatever connectToDS returns.
	if (!offlineScan) {
	    // Validate CMM properties selected
	    int result = loadCMMSetup();
	    // Code 20 from loadCMMSetup is passed straight back, so no client is built while a setting
	    // is missing.
	    if (result != 0) {
		return result;
	    }

	    // Create a CIM client
	    try {
		DDFProperties ddfProps = DDFCache.getUserPrefsProps();
		DDFCimInvoker cimInvoker = new DDFCimInvoker(ddfProps);
		// The CIM client is kept in the shared cache, wrapped in CIMRetreive, so later steps get
		// it from DDFCache and not from this class.
		DDFCache.setCimRetreive(new CIMRetreive(cimInvoker));
	    } catch (InvokerException e) {
		MYLOGGER.log(Level.WARNING, "*** Failed to initialize CIM client to CMM ***");
		return 20;
	    }

	    // Create an SSH client
	    ICommandClient client;
	    try {
		Properties properties = new Properties();
		// Copies the cmm.* preferences to the ds./ssh. key names given to DDFSSHCLient.
		// loadCMMSetup already rejected null or empty values for these four keys, so setProperty
		// gets no null here.
		properties.setProperty("ds.hostname", DDFCache.getUserPrefsProps().getProperty("cmm.hostname"));
		properties.setProperty("ssh.port", DDFCache.getUserPrefsProps().getProperty("cmm.ssh.port"));
		properties.setProperty("ssh.username", DDFCache.getUserPrefsProps().getProperty("cmm.username"));
		properties.setProperty("ssh.password", DDFCache.getUserPrefsProps().getProperty("cmm.password"));
		client = new DDFSSHCLient(properties);
	    } catch (InvokerException e) {
		MYLOGGER.log(Level.SEVERE, "*** Failed to initialize SSH client CMM ***");
		return 21;
	    }

	    // Test connection by reading the list of components
	    CMMCLIInvoker invoker = new CMMCLIInvoker(client);
	    try {
		// Listing Flex components is the connection test. A null or empty array is turned into an
		// InvokerException, so it reaches the same catch and gives code 22, the same as a failed
		// SSH call.
		RootSpec[] spec = invoker.listFlexComponents();
		if (spec == null || spec.length == 0) {
		    throw new InvokerException("CMM returned zero Flex components");
		}
	    } catch (InvokerException e) {
		MYLOGGER.log(Level.SEVERE, "*** Failed to validate CMM host ***", e);
		return 22;
	    }
	    // Register CMM invoker in cache.
	    DDFCache.setCMMInvoker(invoker);
	}
	return connectToDS(offlineScan);
    }

    /**
     * Checks five cmm.* preferences in this order: host, CIM port, username, password, SSH port.
     * The first that is null or empty is logged and returns 20, and 0 means all five are present.
     * Values are not checked further, so a non-numeric port still passes.
     */
    private int loadCMMSetup() {
	// Load CMM connection properties.
	String cmmIP = DDFCache.getUserPrefsProps().getProperty("cmm.hostname");
	String cmmCimPort = DDFCache.getUserPrefsProps().getProperty("cmm.cim.port");
	String cmmUsername = DDFCache.getUserPrefsProps().getProperty("cmm.username");
	String cmmPassword = DDFCache.getUserPrefsProps().getProperty("cmm.password");
	String cmmSSHPort = DDFCache.getUserPrefsProps().getProperty("cmm.ssh.port");

	if (cmmIP == null || cmmIP.isEmpty()) {
	    String msg = "CMM ipaddress is missing or not specified";
	    MYLOGGER.log(Level.WARNING, msg);
	    return 20;
	}
	if (cmmCimPort == null || cmmCimPort.isEmpty()) {
	    String msg = "CMM port is missing or not specified";
	    MYLOGGER.log(Level.WARNING, msg);
	    return 20;
	}
	if (cmmUsername == null || cmmUsername.isEmpty()) {
	    String msg = "CMM username is missing or not specified";
	    MYLOGGER.log(Level.WARNING, msg);
	    return 20;
	}
	if (cmmPassword == null || cmmPassword.isEmpty()) {
	    String msg = "CMM password is missing or not specified";
	    MYLOGGER.log(Level.WARNING, msg);
	    return 20;
	}
	if (cmmSSHPort == null || cmmSSHPort.isEmpty()) {
	    String msg = "CMM SSH port is missing or not specified";
	    MYLOGGER.log(Level.WARNING, msg);
	    return 20;
	}
	return 0;
    }

    /**
     * Builds the schema for namespace root/cimv2 from MetaClassElement entries. Each entry pairs a
     * class name with a second class name, forming chains such as IBMSD_ComputerSystem to
     * CIM_ComputerSystem to CIM_System to CIM_LogicalElement. Properties flagged true are attached
     * to the element being built. The schema is cached before the blade types load, so it stays
     * set even if that load returns 3 or 23.
     */
    @Override
    protected int loadProperties() {
	// define the CIM schema
	CimSchema cimSchema = new CimSchema("root/cimv2");

	MetaClassElement element = new MetaClassElement("IBMSD_ComputerSystem", "CIM_ComputerSystem"); // CIM_ComputerSystem
	cimSchema.addMetaClassElement(element);

	element = new MetaClassElement("IBMSD_SPComputerSystem", "CIM_ComputerSystem"); // CIM_ComputerSystem
	cimSchema.addMetaClassElement(element);

	element = new MetaClassElement("IBMSD_PhysicalPackage", "CIM_PhysicalPackage");
	cimSchema.addMetaClassElement(element);

	element = new MetaClassElement("CIM_ComputerSystem", "CIM_System");
	element.defineCimMetaProperty("Name", true);
	cimSchema.addMetaClassElement(element);

	element = new MetaClassElement("CIM_System", "CIM_LogicalElement");
	element.defineCimMetaProperty("CreationClassName", true);
	cimSchema.addMetaClassElement(element);

	element = new MetaClassElement("CIM_Slot", "CIM_PhysicalElement");
	element.defineCimMetaProperty("Tag", true);
	element.defineCimMetaProperty("CreationClassName", true);
	cimSchema.addMetaClassElement(element);

	element = new MetaClassElement("CIM_PhysicalPackage", "CIM_PhysicalElement");
	element.defineCimMetaProperty("Tag", true);
	element.defineCimMetaProperty("CreationClassName", true);
	cimSchema.addMetaClassElement(element);

	element = new MetaClassElement("IBMSD_IPProtocolEndpoint", "CIM_IPProtocolEndpoint");
	cimSchema.addMetaClassElement(element);

	element = new MetaClassElement("CIM_IPProtocolEndpoint", "CIM_ProtocolEndpoint");
	cimSchema.addMetaClassElement(element);

	element = new MetaClassElement("CIM_ProtocolEndpoint", "CIM_ServiceAccessPoint");
	cimSchema.addMetaClassElement(element);

	element = new MetaClassElement("CIM_ServiceAccessPoint", "CIM_LogicalElement");
	element.defineCimMetaProperty("CreationClassName", true);
	element.defineCimMetaProperty("Name", true);
	element.defineCimMetaProperty("SystemCreationClassName", true);
	element.defineCimMetaProperty("SystemName", true);
	cimSchema.addMetaClassElement(element);

	DDFCache.setCimSchema(cimSchema);
	return loadBladeTypesProperties();
    }

    public String getDirCliLocation() {
	return "smcli";
    }

    @Override
    protected int loadRules() {
	final String RULES_FILENAME = "cmm-rules.xml";
	FileInputStream fis = null;

	try {
	    // The path is the consistency folder joined with the platform separator. A missing file
	    // and a parse failure both return 8 and print a message made of two resource strings.
	    fis = new FileInputStream(DDFConstants.DDF_CONSISTENCY_FOLDER + File.separator + RULES_FILENAME);
	    DDFCache.setCMMCimRules(XMLRuleParser.parseRules(fis));

	} catch (FileNotFoundException e) {
	    MYLOGGER.log(Level.SEVERE, "*** Unable to load XML rules file for the Checker to use ***", e);
	    DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1015") + DDFCache.getMri().getString("DDF514"));
	    return 8;
	} catch (RuleParserException e) {
	    MYLOGGER.log(Level.SEVERE, "*** A failure occurred while parsing XML rules ***", e);
	    DDFLogUtils.printAndLog(Level.SEVERE, DDFCache.getMri().getString("DDF1017") + DDFCache.getMri().getString("DDF514"));
	    return 8;
	} finally {
	    // Closing in finally releases the stream on success and on failure. A close error is
	    // logged at FINEST only and does not change the returned code.
	    try {
		if (fis != null) {
		    fis.close();
		}
	    } catch (IOException e) {
		MYLOGGER.log(Level.FINEST, "***IO Exception occured when close the file: " + DDFConstants.DDF_CONSISTENCY_FOLDER + File.separator
				+ RULES_FILENAME + "***", e);
	    }
	}
	return 0;
    }

    @Override
    public String usageCLIGeneral() {
	return DDFCache.getMri().getString("NGP_USAGE_MODULE");
    }

    @Override
    public String usageCLIConsistency() {
	final StringBuffer sb = new StringBuffer();
	sb.append(DDFCache.getMri().getString("NGP_USAGE_CONSISTENCY"));
	sb.append(DDFCache.getMri().getString("NGP_USAGE_RC_LIST"));
	return sb.toString();
    }

    @Override
    public String usageCLIPD() {
	final StringBuffer sb = new StringBuffer();
	sb.append(DDFCache.getMri().getString("NGP_USAGE_PD"));
	return sb.toString();
    }
    
    /**
     * Checks the path before reading it. An invalid path returns 3 and an unreadable file returns
     * 23, both printed at INFO. On success the loaded properties replace the cached blade types.
     */
    private int loadBladeTypesProperties() {
	
	if (!DDFUtilities.validatePrefsFilePath(DDFCache.getBladeTypesFilePath())) {
	    String msg = (MessageFormat.format(DDFCache.getMri().getString("DDF1001"), "blade_type.properties") + " " + DDFCache
		    .getMri().getString("DDF514"));
	    DDFLogUtils.printAndLog(Level.INFO, msg);
	    return 3;
	}
	try {
	    DDFCache.setBladeTypesProps(DDFUtilities.loadProps(DDFCache.getBladeTypesFilePath()));
	} catch (IOException e) {
	    String msg = (MessageFormat.format(DDFCache.getMri().getString("DDF1002"), "blade_type.properties") + " " + DDFCache
		    .getMri().getString("DDF514"));
	    MYLOGGER.log(Level.SEVERE, msg, e);
	    DDFLogUtils.printAndLog(Level.INFO, msg);
	    return 23;
	}

	return 0;
    }


}
