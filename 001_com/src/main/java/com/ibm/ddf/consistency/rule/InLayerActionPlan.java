package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.consistency.reports.MessageSeverity;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.RelationshipRecord.OperatorType;
import com.ibm.ddf.consistency.rule.RelationshipRecord.ValidatorPosition;
import com.ibm.ddf.invokers.IDSRetrieve;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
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
 * Checks the type-1 resources of a rule against record 1's verifier. If the rule has a
 * relationship record, it also checks how many matching relationships each resource has and checks
 * the resources at the other end against record 2's verifier. Each failure is reported through
 * ReportFactory as an Error.
 */
public class InLayerActionPlan implements IActionPlan {

	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	private static ResourceBundle mri = DDFCache.getMri();

	protected IDSRetrieve retrieve;

	public InLayerActionPlan(IDSRetrieve retrieve) {
		this.retrieve = retrieve;
	}

	@Override
	public boolean execute(RuleRecord pRule, ResourceProperty[] additionalProperties)
			throws InvokerException {

		RelationshipRecord relationshipRecord = null;
		RelationshipInstance[] relationships = null;

		boolean hasErrors = false;

		try {

			// Retrieve resource type 1
			ResourceProperty[] record1verifier = RuleUtils.propertiesToArray(pRule
					.getRecord(1).getVerifier());
			
			// Verifier properties and the caller's extra properties are merged into one retrieval
			// list. An empty list is passed as null rather than as an empty array.
			List<ResourceProperty> propsToRetrieve = new ArrayList<ResourceProperty>();
			if (record1verifier != null && record1verifier.length > 0) {
				propsToRetrieve.addAll(Arrays.asList(record1verifier));
			}
			
			// check if there are additional properties for verification
			if (additionalProperties != null && additionalProperties.length > 0) {
				propsToRetrieve.addAll(Arrays.asList(additionalProperties));
			}
			
			//retrieve resources
			ResourceInstance[] resources1 = retrieve
					.getFilteredResources(true, pRule.getId(), pRule
							.getRecord(1)
							.getResourceType(), pRule
							.getRecord(1).getFilter(),
							propsToRetrieve.isEmpty() ? null : propsToRetrieve.toArray(new ResourceProperty[0])
							);


			// A null result means there is nothing to check, so the rule counts as passed. An
			// empty array is not caught here; it passes later without any report.
			if (resources1 == null) {
				MYLOGGER.log(Level.WARNING, "No resources from Type1 found");
				return true; // no resources from type 1 found therefore nothing
				// to do.
			}

			// Subclasses may narrow the set. Null means every resource was filtered out, which
			// also counts as a pass.
			resources1 = this.additionalFilter(resources1);
			if (resources1 == null) {
				MYLOGGER.log(Level.WARNING,"Addional filter was applied and no resources from Type1 be scanned");
				return true;
			}

			// A failure here does not stop the relationship checks, so one run reports both kinds
			// of error.
			boolean validationResult = validateResources(pRule, resources1, pRule
					.getRecord(1).getVerifier());
			if (!validationResult) {
				// mark that errors were found
				if ( !hasErrors ) {
					hasErrors = true;
				}
			}

			// if there is a relationship record than type 2 should be
			// validated. also, the relationship itself should be validated
			if ( pRule.relationshipExists() ) {
				relationshipRecord = pRule.getRelationshipRecord();

				// retrieve relationships
				relationships = retrieve
						.getRelationships(relationshipRecord.getRelatiohshipType(), pRule
								.getResourceType(pRule.getRelationshipRecord()
										.getSourceTypeKey()), pRule.getResourceType(pRule
												.getRelationshipRecord().getTargetTypeKey()));

				// validate resource type 2
				// Filter is not needed (should check all instances of type 2
				// resource)
				ResourceInstance[] resources2 = retrieve.getFilteredResources(false, -1, pRule
						.getRecord(2).getResourceType(), null, 
						RuleUtils.propertiesToArray(
								pRule.getRecord(2).getVerifier()));

				//build Map guid -> resource instance
				Map<String, ResourceInstance> guidToResourceInstance = new HashMap<String, ResourceInstance>();

				// Type-2 instances are keyed by resource id, and a duplicate id keeps the last
				// instance. If nothing was retrieved the map stays empty, so every related
				// instance is later reported as missing.
				if (resources2 != null) { // resources 2 might be null
					for (ResourceInstance resource : resources2) {
						guidToResourceInstance.put(resource.getResourceId(), resource);
					}
				}

				boolean relationValidationRes =
						validateRelationships(pRule, resources1, relationships, relationshipRecord,
								guidToResourceInstance);

				if (!relationValidationRes) {
					if (!hasErrors) {
						hasErrors = true;
					}
				}
			}
		} catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE,
					"*** Exception occurred during action plan processing for Rule ID: "
							+ pRule.getId() + " ***", e);
			throw e;
		}
		return !hasErrors;
	}

	/**
	 * This method allows filtering on the resources from type 1 after they
	 * have been retrieved
	 * 
	 * @param resources1
	 *            resources to go through
	 * @return filtered list of resources1
	 * @throws InvokerException
	 */
	protected ResourceInstance[] additionalFilter(
			ResourceInstance[] resources1) throws InvokerException {
		// no additional filter for the regular implementation of the action
		// plan
		// return the incoming list with no changes
		return resources1;
	}

	/**
	 * Checks every resource rather than stopping at the first failure. Each failing resource gets
	 * one Error report listing its unmatched properties, and the list ends with a trailing ", ".
	 */
	private static boolean validateResources(RuleRecord rule,
			ResourceInstance[] resources, Set<List<ResourceProperty>> pValidateProperties) {
		boolean isSuccess = true;
		for (ResourceInstance resource : resources) { 
			DDFResult_Validation result = validateResource(resource,pValidateProperties); 
			// A non-zero return code means at least one verifier property did not match.
			if (result.getReturnCode() != 0) {
				StringBuffer message = new StringBuffer();
				message.append(mri.getString("DDF24")).append(DDFConstants.NEW_LINE);
				Set<ResourceProperty>fp = result.getUnmatchedProperties();
				for (ResourceProperty p : fp) { 
					message.append(MessageFormat.format(mri.getString("DDF23"), p.getName(), p.getValue())).append(", ");
				}
				ReportFactory.generateReportMessage(rule.getId(), resource,
						message.toString(), MessageSeverity.Error);
				isSuccess = false;
			}
		}
		return isSuccess;
	}


	private static DDFResult_Validation validateResource(ResourceInstance pRresource,
			Set<List<ResourceProperty>> pValidateProperties) { 
		return RuleUtils.matchResource(pRresource, pValidateProperties);		
	}

	/**
	 * validates a relationship
	 * 1. for each resource according to the validator positions which relationship where it's participating
	 * 2. validate the relationship vs the operator/value (e.g. < 2 etc.)
	 * Scenario 1: source of relationship is the one we are validating against (e.g. one OS to multiple file-systems etc.)
	 * Scenario 2: target of relationship is the one we are validating against (e.g. one remote path to multiple OS etc..)
	 * 
	 * @param rule
	 * @param resources1
	 * @param relationships
	 * @param relationshipRecord 
	 * @throws InvokerException 
	 */
	private static boolean validateRelationships(RuleRecord rule,
			ResourceInstance[] resources1, RelationshipInstance[] relationships,
			RelationshipRecord relationshipRecord,
			Map<String, ResourceInstance> guidToResourceInstance) throws InvokerException {
		// Returns false if any type-1 resource fails the count check or has an invalid resource on
		// the other end. Every resource is still processed.
		boolean isSuccess = true;
		// iterate over resources from type 1
		for (ResourceInstance resource : resources1) {

			String resourceGuid = resource.getResourceId();

			// Tells which end of the relationship the type-1 resource occupies, so matches are
			// looked up by that end.
			ValidatorPosition position = relationshipRecord.getValidatorPosition();

			// Search relationship for current resource
			List<RelationshipInstance> matchedRels = DDFUtilities.getRelationshipInstance(relationships,
					position, resourceGuid);

			// The record must carry an operator. One built with the three-argument constructor has
			// a null operator, and switching on null throws NullPointerException.
			int value = relationshipRecord.getValue();
			OperatorType op = relationshipRecord.getOperand();
			boolean sizeValidated =false;
			// Example: with LESS_THAN and value 2, one matching relationship passes and two fail.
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
			default: // Not suppsed to be here
				throw new InvokerException("*** Illegal operand value: "
						 + op.toString()
						 + " ***");
			}

			//--- Check if the relationship exists (according to operator/value) 
			if ( !sizeValidated ) {  
				 
				// Having no relationship at all gets its own message without the count, then moves
				// on to the next resource. With EQUALS 0, an empty match list passes instead and
				// goes to the else branch.
				if ( matchedRels.isEmpty() ) {
					String message = MessageFormat.format(mri.getString("DDF13"), 
							relationshipRecord.getRelatiohshipType());
					int ruleNumber = rule.getId();
					ReportFactory.generateReportMessage(ruleNumber, resource,
							message, MessageSeverity.Error);
					isSuccess = false;
					continue;
				} 
				 
				String mriKey;
				// The key names the way the count missed. GREATER_THAN fails when there are too
				// few, so it uses the "less" message, and LESS_THAN uses the "more" message.
				switch ( op ) {
					case EQUALS:
						mriKey = "DDF13_neq_then";
						break;
					case GREATER_THAN:
						mriKey = "DDF13_less_then";
						break;
					case LESS_THAN:
						mriKey = "DDF13_more_then";
						break;
					default: // Not suppsed to be here
						throw new InvokerException("*** Illegal operand value: "
								 + op.toString()
								 + " ***");
				}
				StringBuffer message = new StringBuffer();
				message.append(MessageFormat.format(mri.getString(mriKey), value, relationshipRecord.getRelatiohshipType() )).
					append(DDFConstants.NEW_LINE);
				// Every matched relationship is listed so the report shows what was actually
				// counted.
				for ( RelationshipInstance rel : matchedRels ) {
					message.append(MessageFormat.format
							(mri.getString("DDF13a_detail"), rel.getSrcName(), relationshipRecord.getRelatiohshipType(),rel.getTgtName())).
							append(DDFConstants.NEW_LINE);
				}
				ReportFactory.generateReportMessage(rule.getId(), resource, 
						message.toString(), MessageSeverity.Error); 
				isSuccess = false;
			} else {
				// RELATIONSHIP EXISTS
				// Check opposite-side resource(s) -	The relationship exists. now validating the resource(s) which
				//									on the opposite side of the current resource
				boolean successValidation = validateRelationshipsHelper(rule, resource, relationshipRecord,
						matchedRels, position, guidToResourceInstance);
				if ( isSuccess && !successValidation ) {
					isSuccess = false;
				}
			}
		}
		return isSuccess;
	}

	/**
	 * for a given validator-position or relationship the opositeValidator-position is: 
	 *   {source} -> {target}
	 *   {target} -> {source}
	 *   For others throw an exception
	 * @param pPosition
	 * @return
	 */
	private static ValidatorPosition opositePosition ( ValidatorPosition pPosition ) {
		// NA has no opposite. getValidatorPosition never returns NA, so calls from this class do
		// not reach the exception.
		switch ( pPosition ) {
		case SOURCE:
			return ValidatorPosition.TARGET;
		case TARGET:
			return ValidatorPosition.SOURCE;
		default:
			throw new IllegalArgumentException
				( "*** Illegal value for position paramter ***" );
		}
		
	}

	/**
	 * Gets the resource instance for the given GUID
	 * @param guidToResourceInstance
	 * @param resourceGuid
	 * @return
	 */
	private static ResourceInstance getResourceInstance(
				Map<String, ResourceInstance> guidToResourceInstance,
				String resourceGuid) {
		
		return guidToResourceInstance.get(resourceGuid);

	}

/**
 * 
 * @param rule 
 * @param resource resource instance --The resource validated is one of the opsite side of the relationship
 * @param relationshipRecord
 * @param matchedRels the relationship already validated that matches the required restriction.
 * @param position the position of the orginal vested-resource on the matched relationship
 * @param guidToResourceInstance
 * @return
 */
	private static boolean validateRelationshipsHelper(RuleRecord rule, 
			ResourceInstance resource, RelationshipRecord relationshipRecord,
			List<RelationshipInstance> matchedRels, ValidatorPosition position,
			Map<String, ResourceInstance> guidToResourceInstance) {
		// Gathers every problem for this resource's relationships into a single report attached to
		// the type-1 resource. No report is made when all succeed.
		boolean isSuccess = true;
		StringBuffer errorBuff = new StringBuffer();
		
		String opositeEndResourceGuid;
		
		for (RelationshipInstance rel : matchedRels) {

			// if found relationship matching restrictions - Get the other side, The opsite end of the relationship
			// which is not the same as the current resource that is being validated
			
			opositeEndResourceGuid  = rel.getResourceGuid
						(
						// set the opposite side of the current original position
					opositePosition ( position)
						);
			
			ResourceInstance opositeResource = 
					getResourceInstance(guidToResourceInstance, opositeEndResourceGuid);
			// The related instance was not among the retrieved type-2 resources. It is reported
			// with its type and GUID, and the property check is skipped.
			if ( opositeResource == null ) {
				String opositeRourceType = 
						rel.getResourceType ( opositePosition ( position));
				errorBuff.append( MessageFormat.format 
						(mri.getString("DDF11"), relationshipRecord.getRelatiohshipType(),
								opositeRourceType, opositeEndResourceGuid
							)).append(DDFConstants.NEW_LINE);
				isSuccess = false;
				continue;
			}
			
			//validation of second record - Of the opposite side resource instance
			DDFResult_Validation result = validateResource(opositeResource, rule.getRecord(2).getVerifier()); 
			
			// Unmatched type-2 properties are appended to the shared buffer and reported after the
			// loop, not one by one.
			if ( result.getReturnCode() != 0 ) {

				StringBuffer message = new StringBuffer();
				message.append( MessageFormat.format 
						(mri.getString("DDF12"), 
								opositeResource.getResourceName(),
								opositeResource.getResourceType(), 
								opositeResource.getResourceId()
				)).append(DDFConstants.NEW_LINE);
				Set<ResourceProperty>fp = result.getUnmatchedProperties();
				for (ResourceProperty p : fp) { 
					message.append(MessageFormat.format(mri.getString("DDF23"), p.getName(), p.getValue())).append(", ");
				}
				errorBuff.append(message).append(DDFConstants.NEW_LINE);
				isSuccess = false;
			}
		}
		if ( errorBuff.length() > 0 ) {
			ReportFactory.generateReportMessage(rule.getId(), resource, 
					errorBuff.toString(), MessageSeverity.Error); 
		}
		return isSuccess;
	}
	
}
