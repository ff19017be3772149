/*
 * Runs a rule that checks resources of one type against the verifier conditions of record 1. When
 * the rule defines a relationship, it also checks how many relationships each resource has and
 * whether the resources at the other end satisfy the verifier of record 2. execute fetches the
 * record 1 resources, lets additionalFilter narrow them, and passes them to validateResources. For
 * a relationship, it then fetches the relationship instances and all record 2 resources, indexes
 * the latter by resource id, and hands everything to validateRelationships, which calls
 * validateRelationshipsHelper for each resource whose count passes. Failures become error reports
 * per resource, and execute returns false when any check failed.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.consistency.reports.MessageSeverity;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.invokers.IDSRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Can execute in layer rules
 *
 *
 */
@Copyright("\n\nLicensed Materials - Property of IBM\n\n(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nIBM Corp.\n\n\n")
public class InLayerActionPlan implements IActionPlan {
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

    /**
     * Message bundle from DDFCache, read once when the class loads; every report text below is
     * built from its keys.
     */
    private static ResourceBundle mri = DDFCache.getMri();

    /**
     * IDS retrieval object
     */
    protected IDSRetrieve retrieve;

    public InLayerActionPlan(IDSRetrieve retrieve) {
	this.retrieve = retrieve;
    }

    @Override
    public boolean execute(RuleRecord pRule, ResourceProperty[] extProperty)
	    throws InvokerException {

	RelationshipRecord relationshipRecord = null;
	RelationshipInstance[] relationships = null;
	// Only ever set to true, so a later passing check cannot clear an earlier failure.
	boolean hasErrors = false;

	// run the logic for the rule itself
	try {
	    // getting main conditions
	    ResourceProperty[] record1verifier = RuleUtils
		    .conditionToPropertyArray(pRule.getRecord(1).getVerifier());
	    List<ResourceProperty> propsToRetrieve = new ArrayList<ResourceProperty>();
	    // The properties to fetch are the record 1 verifier properties plus any extra properties
	    // passed by the caller; an empty list is sent as null rather than as an empty array.
	    if (record1verifier != null && record1verifier.length > 0) {
		propsToRetrieve.addAll(Arrays.asList(record1verifier));
	    }
	    if (extProperty != null && extProperty.length > 0) {
		propsToRetrieve.addAll(Arrays.asList(extProperty));
	    }

	    ResourceInstance[] resources1 = retrieve.getFilteredResources(true,
		    pRule.getId(), pRule.getRecord(1).getResourceType(),
		    pRule.getRecord(1).getFilter(),
		    propsToRetrieve.isEmpty() ? null : propsToRetrieve
			    .toArray(new ResourceProperty[] {}));

	    // Only null ends the run here; an empty array carries on, and every later loop simply does
	    // nothing.
	    if (resources1 == null) {
		MYLOGGER.log(Level.WARNING, "No resources from Type1 found");
		return true;
	    }
	    
	    // Subclass hook; by default the array comes back unchanged, and a null result also ends
	    // the run with true.
	    resources1 = additionalFilter(resources1);
	    
	    if (resources1 == null) {
		MYLOGGER.log(
			Level.WARNING,
			"Addional filter was applied and no resources from Type1 be scanned");
		return true;
	    }

	    boolean validationResult = validateResources(pRule, resources1,
		    pRule.getRecord(1).getVerifier());
	    if (!validationResult && !hasErrors) {
		hasErrors = true;
	    }

	    // Relationship checks run in addition to the resource checks, so one resource can receive
	    // two reports.
	    if (pRule.relationshipExists()) {
		relationshipRecord = pRule.getRelationshipRecord();
		// The source and target resource types are resolved through the rule from the type keys of
		// the relationship record.
		relationships = retrieve.getRelationships(relationshipRecord
			.getRelatiohshipType(), pRule
			.getResourceType(pRule.getRelationshipRecord()
				.getSourceTypeKey()), pRule
			.getResourceType(pRule.getRelationshipRecord()
				.getTargetTypeKey()));

		// No filter is passed, so all record 2 resources are fetched along with their record 2
		// verifier properties; they are indexed by resource id so that each relationship end can
		// be found by lookup.
		ResourceInstance[] resources2 = retrieve.getFilteredResources(
			false, -1, pRule.getRecord(2).getResourceType(), null,
			RuleUtils.conditionToPropertyArray(pRule.getRecord(2)
				.getVerifier()));
		Map<String, ResourceInstance> guidToResourceInstance = new HashMap<String, ResourceInstance>();
		if (resources2 != null) {
		    for (ResourceInstance resource : resources2) {
			guidToResourceInstance.put(resource
				.getResourceId(), resource);
		    }
		}

		boolean relationValidationRes = validateRelationships(pRule,
			resources1, relationships, relationshipRecord,
			guidToResourceInstance);
		if (!relationValidationRes && !hasErrors) {
		    hasErrors = true;
		}
	    }
	} catch (InvokerException e) {
	    // Any InvokerException, including an illegal operator from validateRelationships, is
	    // logged with the rule id and rethrown, so no boolean is returned in that case.
	    MYLOGGER.log(Level.SEVERE,
		    "*** Exception occurred during action plan processing for Rule ID: "
			    + pRule.getId() + " ***", e);
	    throw e;
	}
	return !hasErrors;

    }

    /**
     * A null return makes execute stop and return true; an InvokerException thrown here is logged
     * and rethrown by execute.
     */
    protected ResourceInstance[] additionalFilter(ResourceInstance[] resources1) throws InvokerException {
	// by default do nothing
	return resources1;
    }

    private static boolean validateResources(RuleRecord rule,
	    ResourceInstance[] resources,
	    Set<java.util.List<Condition>> validateConditions) {
	boolean isSuccess = true;
	// Every resource is checked even after a failure, giving one report per failing resource.
	for (ResourceInstance resource : resources) {
	    DDFResult_Validation result = validateResource(resource,
		    validateConditions);
	    // A nonzero return code from RuleUtils.matchResource marks failure. The message is the
	    // DDF24 text, then, if conditions went unmatched, DDF23 followed by each property id with
	    // a trailing comma separator.
	    if (result.getReturnCode() != 0) {
		StringBuffer message = new StringBuffer();
		message.append(mri.getString("DDF24")).append(DDFConstants.NEW_LINE);
		// unmatched conditions
		Set<Condition> condSet = result.getUnmatchedConditions();
		if (!condSet.isEmpty()) {
		    message.append(mri.getString("DDF23"));
		    Set<String> namesSet = RuleUtils.toPropIdSet(condSet);
		    for (String name : namesSet) {
			message.append(name + ", ");
		    }
		}
		ReportFactory.generateReportMessage(rule.getId(), resource,
			message.toString(), MessageSeverity.Error);
		isSuccess = false;
	    }
	}
	return isSuccess;
    }

    private static DDFResult_Validation validateResource(
	    ResourceInstance pRresource,
	    Set<java.util.List<Condition>> pValidateProperties) {
	return RuleUtils.matchResource(pRresource, pValidateProperties);
    }

    private static boolean validateRelationships(RuleRecord rule,
	    ResourceInstance[] resources1, RelationshipInstance[] relationships,
	    RelationshipRecord relationshipRecord,
	    Map<String, ResourceInstance> guidToResourceInstance)
	    throws InvokerException {
	boolean isSuccess = true;
	// For each record 1 resource, the relationships that DDFUtilities.getRelationshipInstance
	// matches for its id at the validator position are counted and compared with the record's
	// value using its operator.
	for (ResourceInstance resource : resources1) {
	    String resourceGuid = resource.getResourceId();
	    RelationshipRecord.ValidatorPosition position = relationshipRecord
		    .getValidatorPosition();
	    // matched relationship list
	    List<RelationshipInstance> matchedRels = DDFUtilities
		    .getRelationshipInstance(relationships, position,
			    resourceGuid);
	    int value = relationshipRecord.getValue();
	    RelationshipRecord.OperatorType op = relationshipRecord.getOperand();
	    boolean sizeValidated = false;
	    // EQUALS with value 1 passes with exactly one matched relationship and fails with two;
	    // GREATER_THAN with value 0 fails on an empty list.
	    switch (op) {
	    case EQUALS:
		if (matchedRels.size() == value) {
		    sizeValidated = true;
		}
		break;
	    case GREATER_THAN:
		if (matchedRels.size() > value) {
		    sizeValidated = true;
		}
		break;
	    case LESS_THAN:
		if (matchedRels.size() < value) {
		    sizeValidated = true;
		}
		break;
	    default:
		throw new InvokerException("*** Illegal operand value: "
			+ op.toString() + " ***");
	    }

	    if (!sizeValidated) {
		// fail relationship validation
		if (matchedRels.isEmpty()) {
		    String message = MessageFormat.format(mri
			    .getString("DDF13"), relationshipRecord
			    .getRelatiohshipType());
		    int ruleNumber = rule.getId();
		    ReportFactory.generateReportMessage(ruleNumber, resource,
			    message, MessageSeverity.Error);
		    isSuccess = false;
		} else {
		    final String mriKey;
		    // The key describes the count actually found, so a failed GREATER_THAN uses the
		    // less-than text and a failed LESS_THAN the more-than text; each matched relationship
		    // is then listed by source and target name.
		    switch (op) {
		    case EQUALS:
			mriKey = "DDF13_neq_then";
			break;
		    case GREATER_THAN:
			mriKey = "DDF13_less_then";
			break;
		    case LESS_THAN:
			mriKey = "DDF13_more_then";
			break;
		    default:
			throw new InvokerException("*** Illegal operand value: "
				+ op.toString() + " ***");
		    }
		    StringBuffer message = new StringBuffer();
		    message.append(MessageFormat.format(mri
			    .getString(mriKey),
			    value,
			    relationshipRecord
				    .getRelatiohshipType())).append(
			    DDFConstants.NEW_LINE);
		    for(RelationshipInstance rel:matchedRels) {
			message.append(MessageFormat.format(
				mri.getString("DDF13a_detail"),
				rel.getSrcName(),
				relationshipRecord.getRelatiohshipType(),
				rel.getTgtName())).append(DDFConstants.NEW_LINE);
		    }
		    
		    ReportFactory.generateReportMessage(rule.getId(), resource,
			    message.toString(), MessageSeverity.Error);
		    isSuccess = false;
		}
	    } else {

		// traversal
		boolean successValidation = validateRelationshipsHelper(rule,
			resource, relationshipRecord, matchedRels, position,
			guidToResourceInstance);

		// The count passed, so the far-end resources of the matched relationships are checked as
		// well; their result can only clear isSuccess, never set it.
		if (isSuccess && !successValidation) {
		    isSuccess = false;
		}
	    }
	}
	return isSuccess;
    }

    /**
     * Swaps SOURCE and TARGET so that a relationship can be read from the end opposite the
     * validator; any other value throws IllegalArgumentException.
     */
    public static RelationshipRecord.ValidatorPosition opositePosition(
	    RelationshipRecord.ValidatorPosition pPosition) {
	switch (pPosition) {
	case SOURCE:
	    return RelationshipRecord.ValidatorPosition.TARGET;
	case TARGET:
	    return RelationshipRecord.ValidatorPosition.SOURCE;
	default:
	    throw new IllegalArgumentException(
		    "*** Illegal value for position paramter ***");
	}
    }

    private static ResourceInstance getResourceInstance(
	    Map<String, ResourceInstance> guidToResourceInstance,
	    String resourceGuid) {
	// Null when the id is not among the fetched record 2 resources; the helper reports that as a
	// missing resource.
	return guidToResourceInstance.get(resourceGuid);
    }

    private static boolean validateRelationshipsHelper(RuleRecord rule,
	    ResourceInstance resource, RelationshipRecord relationshipRecord,
	    List<RelationshipInstance> matchedRels,
	    RelationshipRecord.ValidatorPosition position,
	    Map<String, ResourceInstance> guidToResourceInstance) {
	boolean isSuccess = true;
	// build report message
	StringBuffer errorBuff = new StringBuffer();

	String opositeEndResourceGuid = null;

	boolean atleast_one_passed = false;
	List<DDFResult_Validation> results = new ArrayList<DDFResult_Validation>();
	// Each missing far-end resource gets its own DDF11 line and fails the check outright. Each
	// present one is validated against the record 2 verifier, and failures are kept for the
	// summary below.
	for (RelationshipInstance rel : matchedRels) {
	    opositeEndResourceGuid = rel
		    .getResourceGuid(opositePosition(position));
	    ResourceInstance opositeResource = getResourceInstance(
		    guidToResourceInstance, opositeEndResourceGuid);
	    if (opositeResource == null) {// fail
		String opositeRourceType = rel
			.getResourceType(opositePosition(position));
		errorBuff
			.append(MessageFormat.format(
				mri.getString("DDF11"),
				relationshipRecord.getRelatiohshipType(),
				opositeRourceType, opositeEndResourceGuid))
			.append(DDFConstants.NEW_LINE);
		isSuccess = false;
		continue;
	    }
	    DDFResult_Validation result = validateResource(opositeResource,
		    rule.getRecord(2).getVerifier());
	    if (result.getReturnCode() != 0) {
		// failure condition
		results.add(result);
	    } else {
		atleast_one_passed = true;
	    }
	}

	// Failures are listed only when no far-end resource passed. With three matched relationships
	// where one end is missing, one fails and one passes, only the DDF11 line is reported, yet
	// false is still returned. With no matched relationships, as for EQUALS 0, nothing is checked
	// and true is returned.
	if (!atleast_one_passed && !results.isEmpty()) {
	    isSuccess = false;
	    StringBuffer message = new StringBuffer();
	    for (DDFResult_Validation res : results) {
		// A result without a resource is logged and skipped, so it adds no text.
		if (res.getResource() == null) {
		    MYLOGGER
			    .log(Level.SEVERE,
				    "*** No resource exists for this validation result ***");
		    continue;
		}
		message
			.append(MessageFormat.format(
				mri.getString("DDF12"), res.getResource()
					.getResourceName(), res.getResource()
					.getResourceType(), res.getResource()
					.getResourceId()))
			.append(DDFConstants.NEW_LINE);
		// unmatched conditions
		Set<Condition> condSet = res.getUnmatchedConditions();
		if (!condSet.isEmpty()) {
		    message.append(mri.getString("DDF23"));
		    Set<String> namesSet = RuleUtils
			    .toPropIdSet(condSet);
		    for (String name : namesSet) {
			message.append(name + ", ");
		    }
		    message.append(DDFConstants.NEW_LINE);
		}
	    }
	    errorBuff.append(message);
	}

	// All findings for this resource go into a single report; nothing is written if the buffer
	// stayed empty.
	if (errorBuff.length() > 0) {
	    ReportFactory.generateReportMessage(rule.getId(), resource,
		    errorBuff.toString(), MessageSeverity.Error);

	}
	return isSuccess;
    }

}
