/*
 * Holds one consistency rule for a single RuleType: its encoded id, description, flags, minimum
 * versions, resource records, optional relationship and the action plan that runs it. The
 * constructor picks the action plan from the type and from the retrievers held in DDFCache. When
 * the needed retrievers fail validation, no plan is set, and execute later skips the rule and
 * marks it disabled. XMLRuleParser builds these records and fills them through the setters before
 * execute runs.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.invokers.DCMRetreive;
import com.ibm.ddf.invokers.IDSRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.cli.DSCLIInvoker;
import com.ibm.ddf.invokers.simulator.DDFInvokersCache;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RuleRecord {
	
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	
	private Integer mId;

	private boolean mDisabled = false;
	private String mDesc;
	private RuleType mType;
	/**
	 * Slots are reached 1-based through getRecord and setRecord; the parser fills positions 1 and
	 * 2.
	 */
	private ResourceRecord[] mRecord = new ResourceRecord[3];
	private RelationshipRecord mRelationship;
	private String dsMinVer;
	private String ddfPluginVer;
	private IActionPlan actionPlan;

	private boolean experimental = false;

	/**
	 * Multiplier that packs the rule number and the type ordinal into one id, so one rule number
	 * can yield a distinct id for each of its types.
	 */
	public static final int ID_FACTOR = 1000;

	public RuleRecord(RuleType pType, Integer id) {
		this.mType = pType;
		// For example, rule 7 of ME_DCM (ordinal 2) becomes 7 * 1000 + 2 = 7002.
		this.mId = (id * ID_FACTOR) + pType.ordinal();

		IDSRetrieve meRetrive = DDFCache.getMERetreive();
		IDSRetrieve dcmRetrive = DDFCache.getDCMRetreive();

		// Retriever validation decides whether a plan is created; any case that sets no plan
		// leaves actionPlan null, and execute treats that as a skip.
		switch (this.mType) {
			case DCM_DCM: {
				if (validateRetrivers(dcmRetrive)) {

					// Only rule number 4 of type DCM_DCM gets the dedicated plan; every other
					// DCM_DCM rule uses the in-layer plan.
					if(id == 4){ // special handling for Rule 4
					
						this.actionPlan = new Rule4DcmDcmActionPlan(dcmRetrive);
					
					}else{
						this.actionPlan = new InLayerActionPlan(dcmRetrive);
					}
					
				}
	
				break;
			}
			case DCM_ME: {
				if (validateRetrivers(dcmRetrive, meRetrive)) {
					// The retriever for the layer named first in the type is passed first; ME_DCM
					// below swaps the order.
					this.actionPlan = new CrossLayerActionPlan(dcmRetrive, meRetrive);
				}
				break;
			}
			case ME_DCM: {
				if (validateRetrivers(meRetrive, dcmRetrive)) {
					this.actionPlan = new CrossLayerActionPlan(meRetrive, dcmRetrive);
				}
				break;
			}
			case ME_ME: {
				if (validateRetrivers(meRetrive)) {
					this.actionPlan = new InLayerActionPlan(meRetrive);
				}
				break;
			}
			case DB_DB: {
				DDFLogUtils.printSDTERRMessage("DB is currently not supported");
				break;
			}
			case DCM_DCM_EXTENDED1:{
				if (validateRetrivers(dcmRetrive)) {
					
					this.actionPlan = new Ext1InLayerActionPlan(dcmRetrive);
				
				}
				break;
			}
			default:
				this.MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + this.mType);
				break;
		}
	}

	/**
	 * Replayed saved data skips all checks. Otherwise any null retriever fails, and so does a
	 * DCMRetreive while the CLI invoker is disabled.
	 */
	private boolean validateRetrivers(IDSRetrieve... retrivers) {
		if (DDFInvokersCache.isUsingSavedData()) {
			return true;
		}
		for (IDSRetrieve idsRetrieve : retrivers) {
			if (null == idsRetrieve) {
				return false;
			} else if ((idsRetrieve instanceof DCMRetreive) && (DSCLIInvoker.isDisabled())){
				return false;
			}
		}
		return true;
	}

	public Integer getId() {
		return this.mId;
	}
	
	public String getDisplayId(){
		// Reverses the constructor's encoding: 7002 gives (7002 - 2) / 1000 = 7, shown as
		// "7.ME_DCM".
		int ruleNum = (this.mId - this.mType.ordinal()) / ID_FACTOR;
		return ruleNum+"."+this.mType.toString();
	}

	public void setExperimental(Boolean exper) {
		this.experimental = exper.booleanValue();
	}

	public boolean isExperimental() {
		return this.experimental;
	}

	public void setDisabled(boolean disabled) {
		this.mDisabled = disabled;
	}

	public boolean isDisabled() {
		return this.mDisabled;
	}

	public void setId(int pId) {
		// Re-encodes with the record's current type, so the type part of the id is kept.
		this.mId = pId * ID_FACTOR + this.mType.ordinal();
	}

	public RuleType getRuleType() {
		return this.mType;
	}

	public void setDescription(String pDesc) {
		this.mDesc = pDesc;
	}

	public String getDescription() {
		return this.mDesc;
	}

	public void setMinDSVersion(String s) {
		this.dsMinVer = s;
	}

	public String getMinDirectorVersion() {
		return this.dsMinVer;
	}

	public void setMinDDFPluginVersion(String s) {
		this.ddfPluginVer = s;
	}

	public String getMinDDFPluginVersion() {
		return this.ddfPluginVer;
	}

	/**
	 * main execution method
	 */
	public boolean execute(ResourceProperty[] addionalProperties) throws InvokerException {
		
		// A missing plan counts as a successful run, but the rule is flagged disabled so callers
		// can tell it did not actually run.
		if(null == this.actionPlan){
			String message = "	...Skipping rule since validator doesn't exist";

			MYLOGGER.log(Level.WARNING, message);
			DDFLogUtils.printAndLog(Level.WARNING, message);	
			this.mDisabled = true;
			return true;
		}else{
			return this.actionPlan.execute(this, addionalProperties);
		}
	}

	public ResourceRecord getRecord(int position) {
		// Position 1 maps to index 0; positions outside 1..3 throw ArrayIndexOutOfBoundsException.
		return this.mRecord[(position - 1)];
	}

	public void setRecord(int position, ResourceRecord pRecord) {
		this.mRecord[(position - 1)] = pRecord;
	}

	public RelationshipRecord getRelationshipRecord() {
		return this.mRelationship;
	}

	public void setRelationshipRecord(RelationshipRecord pRelationship) {
		this.mRelationship = pRelationship;
	}

	public boolean relationshipExists() {
		return this.mRelationship != null ? true : false;
	}

	public String getResourceType(RelationshipRecord.ResourceTypeKey pResourceTypeKey) {
		String result = null;
		switch (pResourceTypeKey) {
			case ResourceType_1: {
				// An unset record yields null rather than an exception; an unrecognized key is
				// logged and also yields null.
				result = getRecord(1) != null ? getRecord(1).getResourceType() : null;
				break;
			}
			case ResourceType_2: {
				result = getRecord(2) != null ? getRecord(2).getResourceType() : null;

				break;
			}
			default:
				this.MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + pResourceTypeKey);
				break;
		}
		return result;
	}

	public static enum RuleType {
		DCM_DCM, DCM_ME, ME_DCM, ME_ME, DB_DB, DCM_DCM_EXTENDED1;
	}

}
