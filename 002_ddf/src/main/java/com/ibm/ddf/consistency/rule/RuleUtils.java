package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.consistency.reports.MessageSeverity;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.invokers.DDFResult;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

@Copyright(value =

		"\n\nLicensed Materials - Property of Sample Vendor\n\n(C) Copyright Sample Vendor 2013 All Rights Reserved.\n\n"
				+ "US Government Users Restricted Rights - Use, duplication or\n" +
				"disclosure restricted by GSA ADP Schedule Contract with\n" +
				"Sample Vendor.\n\n\n"

		)
public class RuleUtils {
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/*
	 * evaluate pConditions whose lists are in OR relation, the conditions of
	 * each list being in AND relation; if no list matches, the result carries
	 * the resource and the unmatched conditions
	 */
	public static DDFResult_Validation matchResource(ResourceInstance pResource,
			Set<List<Condition>> pConditions) {
		// Holds only the first failing condition of each AND list, since evaluation of a list
		// stops at its first failure.
		Set<Condition> unmatchedPrpoperties = new HashSet<Condition>();

		boolean inner_result = true;

		// Null or empty pConditions leave inner_result true, so every resource matches.
		if (pConditions != null && !pConditions.isEmpty()) // pConditions is
															// neither null nor empty
		{
			inner_result = false; // there should be at least 1 filter
									// expression that matches

			Iterator<List<Condition>> it = pConditions.iterator();
			while (it.hasNext())// foreach and block
			{
				boolean line_result = true;

				List<Condition> andConds = it.next();
				for (Condition cond : andConds) {
					// getProperty may yield null for a property the resource lacks. evaluate
					// decides what null means, and the warning is logged only when that evaluation
					// fails.
					ResourceProperty resourceProp = pResource.getProperty(cond
							.getProperty().getName());
					if (cond.evaluate(resourceProp)) {
						continue;
					} else {
						if (resourceProp == null) {
							MYLOGGER.log(
									Level.WARNING,
									" Unable to find property: "
											+ cond.getProperty().getName()
											+ " in resource: "
											+ pResource.getResourceName()
											+ " for validation or filtering purpose ");
						}
					}
					line_result = false; // no nead to check other property.
											// Since multiple filter properties,
											// all of them shall be true
					unmatchedPrpoperties.add(cond);
					break;
				}
				// An empty AND list never sets line_result to false, so it matches any resource
				// and makes the whole set match.
				if (line_result) {
					inner_result = true;
					break; // one matching and block is enough
				}
			}
		}
		DDFResult_Validation result;
		if (inner_result) {
			result = new DDFResult_Validation();
		} else {
			// Example: for lists [a,b] and [c] where a passes and b and c fail, the unmatched set
			// is {b, c}.
			result = new DDFResult_Validation(pResource, unmatchedPrpoperties);
		}

		return result;
	}

	/*
	 * pFilter: property filter and optional relationship the resource must
	 * have pRelationships: the array of relationships of this resource
	 * pGuidToResourceInstance: mapping between guids and the resources it
	 * self, to make sure that the other end is not null
	 */
	public static DDFResult_Validation matchResource(
			ResourceInstance pResource, FilterRecord pFilter,
			RelationshipInstance[] pRelationships,
			Map<String, ResourceInstance> pGuidToResourceInstance) {

		DDFResult_Validation result = null;

		// this is a resource to validate

		if (pFilter != null) {
			// A return code of 0 from the property check means the resource matched. Any other
			// code becomes -1 in the else branch below.
			result = RuleUtils.matchResource(pResource, pFilter.getPropFilter());
			if (result.getReturnCode() == 0)// this resource matches filter
											// function
			{
				if (pFilter.getRelationship() != null) {

					RelationshipRecord.ValidatorPosition position = pFilter
							.getRelationship().getValidatorPosition();
					// Only relationships where this resource sits at the filter's validator
					// position are checked. The other end is read at the opposite position.
					List<RelationshipInstance> matchedRels = DDFUtilities
							.getRelationshipInstance(pRelationships, position,
									pResource.getResourceId());
					if ((matchedRels != null) && !(matchedRels.isEmpty())) {

						boolean atleast_one_match = false;

						for (RelationshipInstance rel : matchedRels) {
							String opositeEndResourceGuid = rel.getResourceGuid(InLayerActionPlan.opositePosition(position));
							// With no guid map, every other end counts as missing and the
							// relationship test fails.
							ResourceInstance opositeResource = (pGuidToResourceInstance == null) ? null
									: pGuidToResourceInstance.get(opositeEndResourceGuid);
							if (opositeResource != null) {
								atleast_one_match = true;
								break;
							} else
							// opositeResourceId==null || this oposite resource
							// does not exixst
							{
								result = new DDFResult_Validation();
								result.setReturnCode(DDFResult.ERROR_UNMATCHED);
								MYLOGGER.log(Level.WARNING, "*** Other end is missing from relation: "+ rel + " of resource: "+ pResource+" ***");
								// continue checking other possible direct links
							}
						}
						if (!atleast_one_match) // result is an empty
												// DDFResult_Validation with
												// return code -1
						{
							result = new DDFResult_Validation();
							result.setReturnCode(DDFResult.ERROR_UNMATCHED);

							return result;
						}

						// At least one relationship reaches an existing resource. This fresh
						// result replaces both the property result and any -1 set for missing ends
						// seen before it.
						result = new DDFResult_Validation();

					} else // source resource hasn't any relationship of this
							// type
					{
						result = new DDFResult_Validation();
						result.setReturnCode(DDFResult.ERROR_UNMATCHED);
					}
				}
			} else // not of the same type
			{
				result = new DDFResult_Validation();
				result.setReturnCode(DDFResult.ERROR_UNMATCHED);// results
											// are
											// outside
											// of
											// the
											// scope
											// of
											// rule
			}
		} else {
			result = new DDFResult_Validation();
		}// no filter given
		return result;

	}

	/**
	 * Flattens the OR/AND structure into one array of condition properties in iteration order,
	 * keeping duplicates. Returns null, not an empty array, when there are none.
	 */
	public static ResourceProperty[] conditionToPropertyArray(
			Set<List<Condition>> pConditions) {

		List<ResourceProperty> result = new ArrayList<ResourceProperty>();
		if (pConditions != null && !pConditions.isEmpty())
		// neither null nor empty
		{

			Iterator<List<Condition>> it = pConditions.iterator();
			while (it.hasNext())// foreach and block
			{
				List<Condition> conds = it.next();
				// list node has 'and' relation
				for (Condition cond : conds) {
					result.add(cond.getProperty());
				}
			}
		}

		return (result.isEmpty()) ? null : result.toArray(new ResourceProperty[0]);
	}

	// create unique set of property IDs to be retrieved from discover service
	public static Set<String> toPropIdSet(Set<List<Condition>> conditionsToFilter, ResourceProperty[] propertiesToRetrieve) {

		// LinkedHashSet drops repeated names and keeps first-seen order, with filter names before
		// sync names. Example: filter {[a,b],[a]} and retrieve [c,a] give [a,b,c].
		Set<String> result = new LinkedHashSet<String>();
		if (conditionsToFilter != null) {
			Iterator<List<Condition>> it = conditionsToFilter.iterator();
			while (it.hasNext()) // foreach or block
			{
				List<Condition> condList = it.next();
				for (Condition cond : condList) {
					result.add(cond.getProperty().getName()); // add
																// property
																// from
																// filter
				} // foreach and block

			} // for or block
		}

		if (propertiesToRetrieve != null && propertiesToRetrieve.length > 0) {
			for (ResourceProperty prop : propertiesToRetrieve) {
				result.add(prop.getName()); // add property from sync box
			}
		}

		return result;
	}

	// create set of property IDs (from non empty ResourceProperty instance ) to
	// be retrieved from as a set of Conditions
	public static Set<String> toPropIdSet(Set<Condition> condSet) {
		// Conditions without a property are skipped. Order follows the iteration order of condSet.
		Set<String> result = new LinkedHashSet<String>();
		if (condSet != null) {
			Iterator<Condition> it = condSet.iterator();
			while (it.hasNext()) { // foreach or block
				Condition cond = it.next();
				ResourceProperty prop = cond.getProperty();
				if (prop != null) {
					result.add(prop.getName());
				}
			}

		}

		return result;
	}

	/**
	 * Writes one report message per resource, all under the same rule id. rule is not read when
	 * resources is null or empty.
	 */
	public static void addAllToReporter(RuleRecord rule, ResourceInstance[] resources, String message, MessageSeverity serverity) {

		if ((resources == null) || (resources.length == 0)) {
			return;
		}
		for (ResourceInstance resource : resources) {
			int ruleId = rule.getId();
			ReportFactory.generateReportMessage(ruleId, resource, message, serverity);
		}
	}
}
