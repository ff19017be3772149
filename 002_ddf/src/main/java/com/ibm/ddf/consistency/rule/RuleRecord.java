/*
 * Models one consistency rule: its encoded id, type, description, version requirements, up to
 * three resource records, an optional relationship record and the action plan that runs it. The
 * constructor encodes the id and picks a plan from the rule type and plain rule number, using
 * retrievers from DDFCache that validateRetrivers checks first. When no plan fits, actionPlan
 * stays null. execute then either hands this record to the plan, which can read its records and
 * relationship, or marks the rule disabled and returns true. Records are addressed by 1-based
 * position.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.invokers.DCMRetreive;
import com.ibm.ddf.invokers.IDSRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.cli.DSCLIInvoker;
import com.ibm.ddf.invokers.simulator.DDFInvokersCache;
import com.ibm.ddf.ngp.consistency.rule.CimActionPlan_1;
import com.ibm.ddf.ngp.consistency.rule.CimActionPlan_2;
import com.ibm.ddf.ngp.consistency.rule.CimActionPlan_3;
import com.ibm.ddf.ngp.consistency.rule.CimActionPlan_4;
import com.ibm.ddf.ngp.consistency.rule.CimActionPlan_5;
import com.ibm.ddf.ngp.consistency.rule.CimActionPlan_6;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright(value =

"\n" +

		"\n" +

		"Licensed Materials - Property of Example Vendor\n" +

		"\n" +

		"(C) Copyright Example Vendor Ltd. 2013 All Rights Reserved.\n" +

		"\n" +

		"US Government Users Restricted Rights - Use, duplication or\n" +

		"disclosure restricted by GSA ADP Schedule Contract with\n" +

		"Example Vendor Ltd.\n" +

		"\n" +

		"\n"

)
public class RuleRecord {
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	/**
	 * Encoded id: rule number times ID_FACTOR plus the RuleType ordinal, so rule 4 of type DCM_ME
	 * (ordinal 1) is stored as 4001.
	 */
	private Integer mId;
	private boolean mDisabled = false;
	private String mDesc;
	
	
	/**
	 * DCM_DCM/DCM_ME/ME_ME/ME_DCM
	 */
	private RuleType mType;
	/**
	 * resource records by position (1-based)
	 */
	private ResourceRecord[] mRecord = new ResourceRecord[3];
	
	private RelationshipRecord mRelationship;
	
	private String dsMinVer;

	private String ddfPluginVer;
	
	/**
	 * Null when the type is DB_DB, when a needed retriever fails validation, or when a CMM_CIM
	 * rule number is outside 1 to 6; execute checks for this.
	 */
	private IActionPlan actionPlan;
	private boolean experimental = false;


	/**
	 * Keeps the type ordinal in the low digits. With seven types the ordinal stays below this
	 * factor, so division recovers the rule number.
	 */
	public static final int ID_FACTOR = 1000;
	
	
	public enum RuleType{
		DCM_DCM,
		DCM_ME,
		ME_DCM,
		ME_ME,
		DB_DB,
		DCM_DCM_EXTENDED1,
		CMM_CIM
	}

	/**
	 * id is unboxed, so a null id throws NullPointerException before any plan is chosen.
	 */
	public RuleRecord(RuleType pType, Integer id) {
		
		mType = pType;
		mId = id*ID_FACTOR+pType.ordinal();
		
		// All three retrievers are fetched whatever the type, but only those the chosen type needs
		// are validated.
		IDSRetrieve meRetrive = DDFCache.getMERetreive();
		IDSRetrieve dcmRetrive = DDFCache.getDCMRetreive();
		IDSRetrieve cimRetrive = DDFCache.getCimRetreive();

		switch (mType){
		case DCM_DCM:
			if (validateRetrivers(dcmRetrive)) {
				// DCM_DCM rules 4 and 8 get subclasses that prefilter layer-1 resources; every
				// other number uses the plain InLayerActionPlan.
				if (id == 4){
					actionPlan = new Rule4DcmDcmActionPlan( dcmRetrive); 
				}
				else if (id == 8){
					actionPlan = new Rule8DcmDcmActionPlan( dcmRetrive); 
				}
				else //default
					actionPlan = new InLayerActionPlan( dcmRetrive);
			}
			break;
		case DCM_ME:
			// DCM_ME and ME_DCM use the same plan class; they differ only in the order of the two
			// retrievers passed in.
			if (validateRetrivers(dcmRetrive, meRetrive)) {
				actionPlan = new CrossLayerActionPlan( dcmRetrive, meRetrive);
			}
			break;
		case ME_DCM:
			if (validateRetrivers(meRetrive,dcmRetrive)) {
				actionPlan = new CrossLayerActionPlan( meRetrive, dcmRetrive); 
			}
			break;
		case ME_ME:
			if (validateRetrivers(meRetrive)) {
				actionPlan = new InLayerActionPlan( meRetrive);
			}
			break;
		case DB_DB:
			// Only prints an error, leaving actionPlan null, so execute later skips the rule.
			DDFLogUtils.printSDTERRMessage("DB is currently not supported");
			break;
		case DCM_DCM_EXTENDED1:
			if (validateRetrivers(dcmRetrive)) {
				actionPlan = new Ext1InLayerActionPlan( dcmRetrive);
			}
			break;
		case CMM_CIM:
			if (validateRetrivers(cimRetrive)) {
				// Each rule number from 1 to 6 maps to its own plan class, and any other number
				// leaves actionPlan null.
				if (id == 1) {
					actionPlan = new CimActionPlan_1(cimRetrive);
				} else if (id == 2) {
					actionPlan = new CimActionPlan_2(cimRetrive);
				} else if (id == 3) {
					actionPlan = new CimActionPlan_3(cimRetrive);
				} else if (id == 4) {
					actionPlan = new CimActionPlan_4(cimRetrive);
				} else if (id == 5) {
					actionPlan = new CimActionPlan_5(cimRetrive);
				} else if (id == 6) {
					actionPlan = new CimActionPlan_6(cimRetrive);
				}
			}
			break;
		default:
			MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + mType);
			break;
		}

	}

	/**
	 * Returns true at once when saved data is in use, without looking at the retrievers. Otherwise
	 * it fails on the first null retriever, or on a DCMRetreive while DSCLIInvoker reports
	 * disabled. With no arguments it returns true.
	 */
	private boolean validateRetrivers(IDSRetrieve... retrivers) {
		
		
		if(DDFInvokersCache.isUsingSavedData())
			return true;
		
		for (IDSRetrieve idsRetrieve : retrivers) {
			if(null==idsRetrieve )
				return false;
			// check if the retriver is DCM and if the it is enabled - return accordingly
			if (idsRetrieve instanceof DCMRetreive && DSCLIInvoker.isDisabled()){
				return false;
			}
		}
		return true;
	}
	public Integer getId() {
		return mId;
	}
	/** 
	* method that returns Rule Id as it would be presented to the user
	* this is the rule number followed by an indication of the invokers it uses
	* example: "1.DCM_ME"
	*/
	public String getDisplayId(){
		// Reverses the encoding: 4001 minus ordinal 1 is 4000, and 4000 divided by 1000 is 4,
		// shown as "4.DCM_ME".
		int ruleNum = (mId - mType.ordinal())/ID_FACTOR;
		return ruleNum + "." + mType.toString();
	}
	/**
	 * exper is unboxed, so passing null throws NullPointerException.
	 */
	public void setExperimental(Boolean exper){
		experimental = exper;
	}
	public boolean isExperimental() {
		return experimental;
	}
	public void setDisabled(boolean disabled) {
		this.mDisabled = disabled;
	}

	public boolean isDisabled() {
		return mDisabled;
	}

	/**
	 * Takes the plain rule number and encodes it with the current type, as the constructor does.
	 */
	public void setId(int pId) {
		// Uses the type fixed at construction; the action plan picked from the old number stays as
		// it was.
		mId = pId*ID_FACTOR+mType.ordinal();
	}
	
	public RuleType getRuleType() {
		return mType;
	}
	
	public void setDescription(String description) {
		this.mDesc = description;
	}
	public String getDescription() {
		return this.mDesc;
	}
	public void setMinDSVersion(String dsMinVer){
		this.dsMinVer = dsMinVer;
	}
	public String getMinDirectorVersion(){
		return this.dsMinVer;
	}
	
	public void setMinDDFPluginVersion(String ddfPluginVer){
		this.ddfPluginVer = ddfPluginVer;
	}
	public String getMinDDFPluginVersion(){
		return this.ddfPluginVer;
	}

	/**
	 * With no plan, the rule is also marked disabled and true is returned without running
	 * anything.
	 */
	public boolean execute(ResourceProperty[] addionalProperties) throws InvokerException {
		if(null == actionPlan){
			String message = "\t...Skipping rule since validator doesn't exist";
			MYLOGGER.log(Level.WARNING, message);
			DDFLogUtils.printAndLog(Level.WARNING, message);
			mDisabled=true;
			return true;
		}
		else
			return actionPlan.execute(this, addionalProperties);
	}
	
	/**
	 * Positions run from 1 to 3 over the three slots, so position 0 or anything above 3 throws
	 * ArrayIndexOutOfBoundsException.
	 */
	public ResourceRecord getRecord(int position) {
		return mRecord[position-1];
	}
	public void setRecord(int position, ResourceRecord pRecord) {
		mRecord[position-1] = pRecord;
	}
	public RelationshipRecord getRelationshipRecord() {
		return mRelationship;
	}
	public void setRelationshipRecord(RelationshipRecord pRelationship) {
		mRelationship = pRelationship;
	}
	public boolean relationshipExists(){
		return (mRelationship!=null);
	}
	/**
	 * ResourceType_1 reads record 1 and ResourceType_2 reads record 2. The result is null when
	 * that record is unset, and a null key throws NullPointerException at the switch.
	 */
	public String getResourceType(RelationshipRecord.ResourceTypeKey pResourceTypeKey) {
		String result = null;
		switch (pResourceTypeKey){
		case ResourceType_1:
			result = (getRecord(1)!=null)? getRecord(1).getResourceType(): null;
			break;
		case ResourceType_2:
			result = (getRecord(2)!=null)? getRecord(2).getResourceType(): null;
			break;
		default:
			MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + pResourceTypeKey);
			break;
		}
		return result;
	}

}
