/*
 * Plugs the CMM target into the generic DDF flow by overriding its connect, property, rule and
 * usage hooks. connect first checks the five cmm.* user preferences, then builds a CIM invoker and
 * an SSH-based CLI invoker from them, stores both in DDFCache, and hands over to the inherited
 * connectToDS. loadProperties caches a fixed CIM class schema, and loadRules caches the parsed
 * cmm-rules.xml that the CMM consistency reports read later.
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
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFProperties;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This is the main class for the NGP module, it extends the abstract main class
 * DDF from which contains default implementation of most of the methods.
 */
@Copyright("\n\nLicensed Materials - Property of Example\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class NGP extends DDF {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * Steps run in a fixed order: settings check, CIM invoker, SSH invoker, then connectToDS.
	 * Missing settings and a CIM setup failure both return 20, and an SSH failure returns 21. If
	 * the SSH step fails, the CIM retriever is already stored in DDFCache. Otherwise connectToDS's
	 * code is passed through unchanged.
	 */
	@Override
	public int connect() {
		int result = loadCMMSetup();
		if(result != 0){
			return result;
		} else {
			// setup CIM client
			try {
				// The CIM invoker receives the whole preferences object. An InvokerException from
				// it or from the CIMRetreive wrapper becomes code 20.
				DDFProperties ddfProps = DDFCache.getUserPrefsProps();
				DDFCimInvoker cimInvoker = new DDFCimInvoker(ddfProps);

				// setup CIMRetreive
				DDFCache.setCimRetreive(new CIMRetreive(cimInvoker));
			} catch (InvokerException e) {
				MYLOGGER.log(Level.WARNING,
						"*** Failed to initialize CIM client to CMM ***");
				return 20;
			}

			// set up connection to CMM
			try {
				// The SSH client is configured through ds.* and ssh.* keys, so cmm.hostname is
				// copied as ds.hostname and cmm.ssh.port, cmm.username and cmm.password as
				// ssh.port, ssh.username and ssh.password. loadCMMSetup has already rejected null
				// values, which Properties.setProperty would refuse with a NullPointerException.
				Properties properties = new Properties();
				properties.setProperty(
						"ds.hostname",
						DDFCache.getUserPrefsProps().getProperty(
								"cmm.hostname"));
				properties.setProperty(
						"ssh.port",
						DDFCache.getUserPrefsProps().getProperty(
								"cmm.ssh.port"));
				properties.setProperty(
						"ssh.username",
						DDFCache.getUserPrefsProps().getProperty(
								"cmm.username"));
				properties.setProperty(
						"ssh.password",
						DDFCache.getUserPrefsProps().getProperty(
								"cmm.password"));
				ICommandClient client = new DDFSSHCLient(properties);
				DDFCache.setCMMInvoker(new CMMCLIInvoker(client));
			} catch (InvokerException e) {
				MYLOGGER.log(Level.WARNING,
						"*** Failed to initialize SSH client CMM ***");
				return 21;
			}

			return connectToDS();
		}

	}

	// ------- Utility methods to be used by connect() ----

	private int loadCMMSetup() {
		String msg;
		// Checks the keys in the order hostname, CIM port, username, password, SSH port, and
		// returns 20 at the first one that is null or empty. It logs which one is missing and
		// returns 0 only when all five are set. For example, a blank cmm.username logs the
		// username message and returns 20 without checking the password or SSH port.
		String cmmIP = DDFCache.getUserPrefsProps().getProperty(
				"cmm.hostname");
		String cmmCimPort = DDFCache.getUserPrefsProps().getProperty(
				"cmm.cim.port");
		String cmmUsername = DDFCache.getUserPrefsProps().getProperty(
				"cmm.username");
		String cmmPassword = DDFCache.getUserPrefsProps().getProperty(
				"cmm.password");
		String cmmSSHPort = DDFCache.getUserPrefsProps().getProperty(
				"cmm.ssh.port");

		if ((cmmIP == null) || cmmIP.isEmpty()) {
			msg = "CMM ipaddress is missing or not specified";
			MYLOGGER.log(Level.WARNING, msg);
			return 20;
		}
		if ((cmmCimPort == null) || cmmCimPort.isEmpty()) {
			msg = "CMM port is missing or not specified";
			MYLOGGER.log(Level.WARNING, msg);
			return 20;
		}
		if ((cmmUsername == null) || cmmUsername.isEmpty()) {
			msg = "CMM username is missing or not specified";
			MYLOGGER.log(Level.WARNING, msg);
			return 20;
		}
		if ((cmmPassword == null) || cmmPassword.isEmpty()) {
			msg = "CMM password is missing or not specified";
			MYLOGGER.log(Level.WARNING, msg);
			return 20;
		}
		if ((cmmSSHPort == null) || cmmSSHPort.isEmpty()) {
			msg = "CMM SSH port is missing or not specified";
			MYLOGGER.log(Level.WARNING, msg);
			return 20;
		}
		return 0;
	}

	/**
	 * Builds the root/cimv2 schema. Each MetaClassElement pairs a class with the class it is
	 * mapped onto, giving the chains IBMSD_ComputerSystem or IBMSD_SPComputerSystem to
	 * CIM_ComputerSystem, CIM_System and CIM_LogicalElement, and IBMSD_IPProtocolEndpoint through
	 * CIM_ProtocolEndpoint to CIM_ServiceAccessPoint. Properties are declared only on the generic
	 * CIM classes. Always returns 0.
	 */
	@Override
	protected int loadProperties() {
		// create the schema...
		CimSchema cimSchema = new CimSchema("root/cimv2");

		// DDF uses these as a system's "CIM_ComputerSystem",
		// so we mimic them.
		MetaClassElement element = new MetaClassElement("IBMSD_ComputerSystem",
				"CIM_ComputerSystem");
		cimSchema.addMetaClassElement(element);

		element = new MetaClassElement("IBMSD_SPComputerSystem",
				"CIM_ComputerSystem");
		cimSchema.addMetaClassElement(element);

		element = new MetaClassElement("IBMSD_PhysicalPackage",
				"CIM_PhysicalPackage");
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

		element = new MetaClassElement("CIM_PhysicalPackage",
				"CIM_PhysicalElement");
		element.defineCimMetaProperty("Tag", true);
		element.defineCimMetaProperty("CreationClassName", true);
		cimSchema.addMetaClassElement(element);

		// For IP address associations
		element = new MetaClassElement("IBMSD_IPProtocolEndpoint",
				"CIM_IPProtocolEndpoint");
		cimSchema.addMetaClassElement(element);

		element = new MetaClassElement("CIM_IPProtocolEndpoint",
				"CIM_ProtocolEndpoint");
		cimSchema.addMetaClassElement(element);

		element = new MetaClassElement("CIM_ProtocolEndpoint",
				"CIM_ServiceAccessPoint");
		cimSchema.addMetaClassElement(element);

		element = new MetaClassElement("CIM_ServiceAccessPoint",
				"CIM_LogicalElement");
		element.defineCimMetaProperty("CreationClassName", true);
		element.defineCimMetaProperty("Name", true);
		element.defineCimMetaProperty("SystemCreationClassName", true);
		element.defineCimMetaProperty("SystemName", true);
		cimSchema.addMetaClassElement(element);

		// and now set the cimSchema aside for others...
		DDFCache.setCimSchema(cimSchema);
		return 0;
	}

	/**
	 * Returns the fixed string smcli, with no folder part.
	 */
	public String getDirCliLocation() {
		return "smcli";
	}

	/**
	 * Parses DDF_CONSISTENCY_FOLDER/cmm-rules.xml and stores the rules in DDFCache. Both CMM
	 * consistency reports read them in their constructors, so this must run first. A missing file
	 * or a parse error is logged and printed as DDF1015 or DDF1017 followed by DDF514, and returns
	 * ERROR_INV_RULE_XML. Success returns 0.
	 */
	@Override
	protected int loadRules() {

		FileInputStream fis = null;
		try {
			fis = new FileInputStream(DDFConstants.DDF_CONSISTENCY_FOLDER
					+ File.separator + "cmm-rules.xml");

			// parse the rules...
			DDFCache.setCMMCimRules(XMLRuleParser.parseRules(fis));
		} catch (FileNotFoundException e) {
			MYLOGGER.log(Level.SEVERE,
					"*** Unable to load XML rules file for the Checker to use ***",
					e);
			DDFLogUtils.printAndLog(Level.SEVERE,
					DDFCache.getMri().getString("DDF1015")
							+ DDFCache.getMri().getString("DDF514"));
			return DDFConstants.ERROR_INV_RULE_XML;
		} catch (RuleParserException e) {
			MYLOGGER.log(Level.SEVERE,
					"*** A failure occurred while parsing XML rules ***", e);
			DDFLogUtils.printAndLog(Level.SEVERE,
					DDFCache.getMri().getString("DDF1017")
							+ DDFCache.getMri().getString("DDF514"));
			return DDFConstants.ERROR_INV_RULE_XML;
		} finally {
			// Also runs after the error returns above. A close failure is logged at FINEST only
			// and leaves the returned code unchanged.
			try {
				if (fis != null) {
					fis.close();
				}
			} catch (IOException e) {
				MYLOGGER.log(Level.FINEST,
						"***IO Exception occured when close the file: "
								+ DDFConstants.DDF_CONSISTENCY_FOLDER
								+ File.separator
								+ "cmm-rules.xml" + "***", e);
			}
		}
		return 0;
	}

	@Override
	public String usageCLIGeneral() {
		// NGP usage
		return DDFCache.getMri().getString("NGP_USAGE_MODULE");
	}

	/**
	 * Joins the consistency usage text and the return-code list into one string.
	 */
	@Override
	public String usageCLIConsistency() {
		// NGP specific usage statement for Consistency ...
		StringBuffer sb = new StringBuffer();

		sb.append(DDFCache.getMri().getString("NGP_USAGE_CONSISTENCY"));
		sb.append(DDFCache.getMri().getString("NGP_USAGE_RC_LIST"));

		return sb.toString();
	}

	@Override
	public String usageCLIPD() {
		// NGP specific usage statement for PD ...
		StringBuffer sb = new StringBuffer();

		sb.append(DDFCache.getMri().getString("NGP_USAGE_PD"));

		return sb.toString();
	}
}
