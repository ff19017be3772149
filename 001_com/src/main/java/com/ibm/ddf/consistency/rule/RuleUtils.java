package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.consistency.reports.MessageSeverity;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFLogUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class RuleUtils {
	
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * Checks the resource against the given property lines. A line matches when every property in it
	 * exists in the resource with an equal value; the whole set matches when any one line matches.
	 * A null or empty set always matches. Used for filtering and validating.
	 * 
	 * @return an empty validation result on a match, otherwise a result holding the unmatched properties
	 */
	public static DDFResult_Validation matchResource(ResourceInstance pResource, Set<List<ResourceProperty>> pProperties) {
		// Collects across all lines, so a failed result holds the first failing property of each
		// line, not every mismatch.
		Set<ResourceProperty> unmatchedPrpoperties = new HashSet<>();
		boolean inner_result = true;//ASSUMING we are checking EVER / no filter
		
		if (pProperties != null && !pProperties.isEmpty()) {
			inner_result = false;
			Iterator<List<ResourceProperty>> it = pProperties.iterator();
			while (it.hasNext()) {
				boolean line_result = true;//ASSUMING the specific line matches
				List<ResourceProperty> props = it.next();
				for (ResourceProperty prop : props) {
					ResourceProperty resourceProp = pResource.getProperty(prop.getName());
					// A property missing from the resource is logged and counts as a mismatch for
					// that line.
					if(resourceProp == null) {
						MYLOGGER.log(Level.SEVERE, " Unable to find property: " + prop.getName() + " in resource: "
								+ pResource.getResourceName() + " for validation or filtering purpose ");
						line_result = false;
						unmatchedPrpoperties.add(prop);
						break;//This property is not found in resource, so just exit for loop and go to next line in the filter:
					}
					if (!(resourceProp.equals(prop))) {
						line_result = false;
						unmatchedPrpoperties.add(prop);

						break;//This property is not equal in resource, so just exit for loop and go to next line in the filter:
					}
				}
				if (line_result) {//Whenever One line full-matches - the entire filter is a match.
					inner_result = true;
					break;
				}
			}
		}
		DDFResult_Validation result;
		if(inner_result){
			// An empty lines set, a null set, or a line with no properties all produce this empty,
			// matching result.
			result = new DDFResult_Validation();
		}else{
			result = new DDFResult_Validation(unmatchedPrpoperties);
		}
		return result;
	}
	
	public static ResourceProperty[] propertiesToArray(Set<List<ResourceProperty>> pProperties) {
		List<ResourceProperty> result = new ArrayList<>();
		if (pProperties != null && !pProperties.isEmpty()) {
			Iterator<List<ResourceProperty>> it = pProperties.iterator();
			while (it.hasNext()) {
				List<ResourceProperty> props = it.next();
				for (ResourceProperty prop : props) {
					result.add(prop);
				}
			}
		}
		
		// Returns null rather than an empty array when no properties exist.
		return result.isEmpty() ? null : result.toArray(new ResourceProperty[0]);
		
	}
	
	public static Set<String> toPropIdSet(Set<List<ResourceProperty>> propertiesToFilter, ResourceProperty[] propertiesToRetrieve) {
		// Insertion order keeps filter names before retrieve names, and a name used in both is
		// listed once.
		Set<String> result = new LinkedHashSet<>();
		if(propertiesToFilter != null){
			for (Iterator<List<ResourceProperty>> it = propertiesToFilter.iterator(); it.hasNext();) {
				List<ResourceProperty> propList = it.next();
				for (ResourceProperty prop : propList) {
					result.add(prop.getName());
				}
			}	
		}
		if((propertiesToRetrieve != null) && (propertiesToRetrieve.length > 0)){
			for (ResourceProperty prop : propertiesToRetrieve) {
				result.add(prop.getName());
			}
		}
		return result;
	}

	public static void addAllToReporter(RuleRecord rule, ResourceInstance[] resources, String message, MessageSeverity serverity) {
		if((resources == null) || (resources.length == 0)) return;
		for (ResourceInstance resource : resources) {
			// Reports carry the encoded id (for example 4002), not the display form.
			int ruleId = rule.getId();
			ReportFactory.generateReportMessage(ruleId, resource, message, serverity);
		}
	}

}
