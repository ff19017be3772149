/*
 * Checks that each resource found in a first layer has exactly one counterpart in a second layer,
 * matched on the numeric OID property, and optionally that named properties agree between the two.
 * execute fetches first-layer resources using the type and filter of rule record 1, and
 * second-layer resources of the same type with no filter. It groups the second-layer resources by
 * OID, and checkExistence then reports each first-layer problem through ReportFactory.
 * propertiesToSync is an instance field that execute overwrites on every call and checkExistence
 * reads, so checkExistence relies on execute having set it first.
 */
package com.ibm.ddf.consistency.rule;

import com.ibm.ddf.consistency.reports.MessageSeverity;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.invokers.IDSRetrieve;
import com.ibm.ddf.invokers.InvokerException;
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
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This action plan verifies that there is corresponding instance in layer2 for
 * each found resource from L1 find. For example if a node in ME is not in a
 * layer2 instance somewhere - an error will be reported
 * 
 */
@Copyright("\n\nLicensed Materials - Property of Example Corp.\n\n(C) Copyright Example Corp. 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nExample Corp.\n\n\n")
public class CrossLayerActionPlan implements IActionPlan {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	/**
	 * Message bundle whose keys, such as DDF14, DDF15, DDF26 and DDF27, supply the report texts.
	 */
	private ResourceBundle mri = DDFCache.getMri();
	private IDSRetrieve retrieveLayer1;
	private IDSRetrieve retrieveLayer2;
	private String layer1Name;
	private String layer2Name;
	/**
	 * Property names taken from rule record 1. Null means only existence is checked; a null or
	 * empty array also suppresses reports of missing counterparts.
	 */
	private String[] propertiesToSync;

	/**
	 * Both layer names are read once here and used only in log and report messages.
	 */
	public CrossLayerActionPlan(IDSRetrieve retrieveLayer1, IDSRetrieve retrieveLayer2) {
		this.retrieveLayer1 = retrieveLayer1;
		this.retrieveLayer2 = retrieveLayer2;
		this.layer1Name = retrieveLayer1.getLayerName();
		this.layer2Name = retrieveLayer2.getLayerName();
	}

	/**
	 * Returns true when no error was reported and false when at least one was; an InvokerException
	 * is logged with the rule ID and rethrown.
	 */
	@Override
	public boolean execute(RuleRecord pRule, ResourceProperty[] additionalProperties) throws InvokerException {
		boolean hasErrors = false;
		try {
			propertiesToSync = pRule.getRecord(1).getPropertiesToSync();
			List<ResourceProperty> propsToRetrieve = new ArrayList<ResourceProperty>();
			if (propertiesToSync != null && propertiesToSync.length > 0) {
				for (String string : propertiesToSync) {
					propsToRetrieve.add(new ResourceProperty(string));
				}
			}
			// OID is always requested because matching depends on it; the caller's extra
			// properties are appended after it.
			propsToRetrieve.add(new ResourceProperty("OID"));
			if (additionalProperties != null && additionalProperties.length > 0) {
				propsToRetrieve.addAll(Arrays.asList(additionalProperties));
			}
			// get all starting points
			ResourceInstance[] layer1Resources = retrieveLayer1.getFilteredResources(true, pRule.getId(),
					pRule.getRecord(1).getResourceType(), pRule.getRecord(1).getFilter(),
					propsToRetrieve.toArray(new ResourceProperty[0]));

			// A null first-layer result means there is nothing to check, so the rule counts as
			// passed.
			if (layer1Resources == null) {
				MYLOGGER.log(Level.INFO, "No " + layer1Name + " resource from Type1 found");
				return true;
			}

			ResourceInstance[] layer2Resources = retrieveLayer2.getFilteredResources(false, pRule.getId(),
					pRule.getRecord(1).getResourceType(), null, propsToRetrieve.toArray(new ResourceProperty[0]));
			// With no second-layer data, every first-layer resource is reported as missing only
			// when propertiesToSync is null; otherwise the method just logs and returns true.
			if (layer2Resources == null) {
				MYLOGGER.log(Level.SEVERE, "No " + layer2Name + " resource from Type2 found");
				if (propertiesToSync == null) {
					RuleUtils.addAllToReporter(pRule, layer1Resources,
							MessageFormat.format(mri.getString("DDF14"), layer2Name), MessageSeverity.Error);
					hasErrors = true;
				}
			} else {

				// Resources without an OID are logged but still grouped under key 0. First-layer
				// resources with OID 0 are reported before any lookup, so that group is never
				// matched.
				Map<Long, List<ResourceInstance>> map = new HashMap<Long, List<ResourceInstance>>();
				// Group layer2 resources by OID
				for (ResourceInstance layer2Res : layer2Resources) {
					if (getResourceOID(layer2Res) == 0) {
						String message = "Error: Unable to find matching property OID for this " + layer2Name
								+ " resource: " + layer2Res.getResourceName();
						MYLOGGER.log(Level.SEVERE, "*** " + message + " ***");
					}
					List<ResourceInstance> list = map.get(getResourceOID(layer2Res));
					if (list == null) {
						list = new ArrayList<ResourceInstance>();
						map.put(getResourceOID(layer2Res), list);
					}
					list.add(layer2Res);
				}
				// Compare layer1 find with layer2 find
				boolean existenceResult = checkExistence(pRule, layer1Resources, map);
				// hasErrors is still false on this path, so the existence check alone decides the
				// result.
				if (!existenceResult && !hasErrors) {
					hasErrors = true;
				}
			}
		} catch (InvokerException e) {
			MYLOGGER.log(Level.SEVERE, "*** Exception occurred during action plan processing for rule ID: "
					+ pRule.getId() + " ***", e);
			throw e;
		}
		return !hasErrors;
	}

	/**
	 * Processes every first-layer resource even after an error. A missing OID gives DDF15, several
	 * counterparts give a duplicate listing, one counterpart leads to a property comparison, and
	 * none gives DDF14 only when propertiesToSync is null. Returns false if any message was
	 * reported.
	 */
	private boolean checkExistence(RuleRecord rule, ResourceInstance[] layer1Resources,
			Map<Long, List<ResourceInstance>> map) throws InvokerException {
		boolean hasErrors = false;
		for (ResourceInstance layer1Resource : layer1Resources) {
			if (getResourceOID(layer1Resource) == 0) {
				String message = MessageFormat.format(mri.getString("DDF15"), "OID");
				int ruleId = rule.getId();
				ReportFactory.generateReportMessage(ruleId, layer1Resource, message, MessageSeverity.Error);
				hasErrors = true;
			} else {
				List<ResourceInstance> layer2ResourceList = map.get(getResourceOID(layer1Resource));
				if (layer2ResourceList != null && !layer2ResourceList.isEmpty()) {
					// If two second-layer resources share OID 42, one message is built: a header
					// carrying the count 2, then one line with the name and id of each duplicate.
					if (layer2ResourceList.size() > 1) {
						StringBuffer sb = new StringBuffer();
						sb.append(MessageFormat.format(mri.getString("DDF14_MORE_THAN_ONE"),
								layer2ResourceList.size(), layer2Name));
						for (ResourceInstance MEInstance : layer2ResourceList) {
							String name = MEInstance.getResourceName();
							String guid = MEInstance.getResourceId();
							sb.append(DDFConstants.NEW_LINE);
							sb.append(MessageFormat.format(mri.getString("DDF14_DUPLICATED_ME"), name, guid));
						}
						ReportFactory.generateReportMessage(rule.getId(), layer1Resource, sb.toString(),
								MessageSeverity.Error);
						hasErrors = true;
					} else {
						// if propertiesToSync is null, don't go inside, don't need to
						// compare any properties
						if (propertiesToSync != null && propertiesToSync.length > 0) {
							ResourceProperty[] l1Props = layer1Resource.getProperties();
							ResourceProperty[] l2Props = layer2ResourceList.get(0).getProperties();
							List<PropertyMatch> syncResult = syncProperties(layer1Resource.getResourceId(), l1Props,
									l2Props, propertiesToSync);
							// Sorting follows MatchType declaration order, so MISSING reports come
							// before MISSING2 and then DIFFERENT. The sort is stable, so entries
							// of the same type keep their discovery order.
							Collections.sort(syncResult);
							for (PropertyMatch result : syncResult) {
								ReportFactory.generateReportMessage(rule.getId(), layer1Resource,
										result.getMatchMessage(layer1Name, layer2Name), MessageSeverity.Error);
								hasErrors = true;
							}

						}
					}

				} else {
					// report the missing layer2 resource only when no properties are to be synced
					if (propertiesToSync == null) {
						String message = MessageFormat.format(mri.getString("DDF14"), layer2Name);
						int ruleId = rule.getId();
						ReportFactory.generateReportMessage(ruleId, layer1Resource, message, MessageSeverity.Error);
						hasErrors = true;
					}
				}
			}
		}
		return !hasErrors;
	}

	/**
	 * Returns 0 when the OID property or its value is absent, so a stored OID of 0 is treated the
	 * same as a missing one.
	 */
	private long getResourceOID(ResourceInstance resource) {
		ResourceProperty property = resource.getProperty("OID");
		long oid = 0;
		if (property != null && property.getValueObject() != null) {
			oid = (Long) property.getValueObject();
		}
		return oid;
	}

	/*
	 * Compares the layer 1 and layer 2 properties named in propertiesToSync and
	 * returns one match entry for every property that is missing on one side or
	 * has different values.
	 */
	private List<PropertyMatch> syncProperties(String resourceGuid, ResourceProperty[] layer1PropArr,
			ResourceProperty[] layer2PropArr, String[] propertiesToSync) throws InvokerException {

		List<PropertyMatch> changes = new ArrayList<PropertyMatch>();

		// properties keyed by their name
		Map<String, ResourceProperty> layer1ByUniqueKey = this.arrayToMapByUniqueKey(layer1PropArr);
		Map<String, ResourceProperty> layer2ByUniqueKey = this.arrayToMapByUniqueKey(layer2PropArr);

		Set<String> syncSet = new HashSet<String>();

		if (propertiesToSync != null && propertiesToSync.length > 0) {
			syncSet.addAll(Arrays.asList(propertiesToSync));
		}

		// check every layer2 property against layer1
		Iterator<Map.Entry<String, ResourceProperty>> iter = layer2ByUniqueKey.entrySet().iterator();

		// First pass over second-layer names. An empty or absent first-layer property gives
		// MISSING, an empty second-layer one gives MISSING2, and values that both exist are
		// compared. When both sides are empty, nothing is recorded.
		while (iter.hasNext()) {
			Map.Entry<String, ResourceProperty> entry = iter.next();
			String key = entry.getKey();

			// ignore this key
			if (!syncSet.contains(key)) {
				continue;
			}

			ResourceProperty layer1Prop = layer1ByUniqueKey.get(key);
			ResourceProperty layer2Prop = entry.getValue();

			if (isEmpty(layer1Prop) && !isEmpty(layer2Prop)) {
				// MISSING in Layer 1
				changes.add(new PropertyMatch(resourceGuid, MatchType.MISSING, layer2Prop, null));
			} else if (!isEmpty(layer1Prop) && isEmpty(layer2Prop)) {
				// MISSING in Layer 2
				changes.add(new PropertyMatch(resourceGuid, MatchType.MISSING2, layer1Prop, null));
			} else if (!isEmpty(layer1Prop) && !isEmpty(layer2Prop)) {
				// exist on both, now compare values
				if (isDifferent(layer1Prop, layer2Prop)) {
					changes.add(new PropertyMatch(resourceGuid, MatchType.DIFFERENT, layer1Prop, layer2Prop));
				}
			}

		}
		// the property in in layer1 but not in layer2
		Iterator<Map.Entry<String, ResourceProperty>> layer1Iterator = layer1ByUniqueKey.entrySet().iterator();

		// Second pass covering names that only the first layer has, which the first loop cannot
		// reach. Names present in both maps were already handled, so nothing is added twice.
		while (layer1Iterator.hasNext()) {
			Map.Entry<String, ResourceProperty> entry = layer1Iterator.next();
			String key = entry.getKey();
			// ignore this key
			if (!syncSet.contains(key)) {
				continue;
			}
			if (!layer2ByUniqueKey.containsKey(key)) {
				ResourceProperty layer1Prop = layer1ByUniqueKey.get(key);
				if (!isEmpty(layer1Prop)) {
					changes.add(new PropertyMatch(resourceGuid, MatchType.MISSING2, layer1Prop, null));
				}
			}

		}
		return changes;
	}

	/**
	 * Compares type and value of two properties; arrays are compared ignoring
	 * the order of their elements.
	 * 
	 * @param property1 the first property
	 * @param property2 the second property
	 * @return true if the properties differ
	 * @throws InvokerException
	 */
	private boolean isDifferent(ResourceProperty property1, ResourceProperty property2) throws InvokerException {
		// A type mismatch counts as different even when both values are empty.
		if (property1.getType() != property2.getType()) {
			return true;
		}
		// A null value against a non-empty one is different, but null against an empty value is
		// not.
		if ((property1.getValueObject() == null && property2.getValueObject() != null && !isEmpty(property2))
				|| (property1.getValueObject() != null && !isEmpty(property1) && property2.getValueObject() == null)) {
			return true;
		}
		if (property1.getValueObject() == null && property2.getValueObject() == null) {
			return false;
		}
		// Arrays must match in length and in their distinct elements: [a,b] and [b,a] are equal,
		// and so are [a,a,b] and [a,b,b].
		if (DDFUtilities.isArrayType(property1)) {
			List<?> val1 = property1.getArrayObjectAsList();
			List<?> val2 = property2.getArrayObjectAsList();
			if (val1.size() != val2.size()) {
				return true;
			}
			Set<Object> set1 = new HashSet<Object>(val1);
			Set<Object> set2 = new HashSet<Object>(val2);
			return !set1.equals(set2);
		} else {
			return !property1.getValueObject().equals(property2.getValueObject());
		}
	}

	/**
	 * Empty means a null property, a null or empty array value, or a simple value that
	 * DDFUtilities.isEmptySimple rejects.
	 */
	private boolean isEmpty(ResourceProperty property) throws InvokerException {
		if (property == null) {
			return true;
		}
		Object value = property.getValueObject();
		if (DDFUtilities.isArrayType(property)) {
			return value == null ? true : DDFUtilities.isEmptyArray((Object[]) value);
		}

		return DDFUtilities.isEmptySimple(value);
	}

	/**
	 * Keyed by property name; if a name repeats, the later entry wins. LinkedHashMap keeps array
	 * order, so the two passes and the sorted reports follow the order the properties were
	 * retrieved in.
	 */
	private Map<String, ResourceProperty> arrayToMapByUniqueKey(ResourceProperty[] array) {
		Map<String, ResourceProperty> byUniqueKey = new LinkedHashMap<String, ResourceProperty>();

		if (array != null && array.length > 0) {
			for (ResourceProperty prop : array) {
				byUniqueKey.put(prop.getName(), prop);
			}
		}
		return byUniqueKey;
	}

	/**
	 * The declaration order sets the order of the sorted reports.
	 */
	public static enum MatchType {
		MISSING, // property is missing in first object
		MISSING2, // property is missing in 2nd object
		DIFFERENT // property has different values in the 2 objects
	}


	/**
	 * equals, hashCode and compareTo consider only the match type, so two matches of the same kind
	 * compare as equal whatever their properties.
	 */
	public static class PropertyMatch implements Comparable<PropertyMatch> {
		private MatchType type;
		private ResourceProperty propLayer1;
		private ResourceProperty propLayer2;
		private String resourceGuid;

		/**
		 * property1 is always the property that exists. For MISSING it is stored as the
		 * second-layer property, because the first layer lacks it.
		 */
		public PropertyMatch(String resourceGuid, MatchType type, ResourceProperty property1, ResourceProperty property2) {
			this.type = type;
			this.resourceGuid = resourceGuid;
			// the missing types keep only the existing property, DIFFERENT keeps both
			if (type == MatchType.MISSING) {
				propLayer2 = property1;
			} else if (type == MatchType.MISSING2) {
				propLayer1 = property1;
			} else if (type == MatchType.DIFFERENT) {
				propLayer1 = property1;
				propLayer2 = property2;
			}
		}

		/**
		 * @return the type
		 */
		public MatchType getType() {
			return type;
		}

		public int compareTo(PropertyMatch other) {
			return this.getType().compareTo(other.getType());
		}

		public boolean equals(Object o) {
			if (o instanceof PropertyMatch) {
				return this.getType().equals(((PropertyMatch) o).getType());
			}
			return false;
		}

		public int hashCode() {
			return this.getType().hashCode();
		}

		/**
		 * DDF26 receives the property name and the layer that lacks it; DDF27 receives the name
		 * and both layer names. Each case also logs a warning with the resource GUID and the
		 * values.
		 */
		public String getMatchMessage(String layer1Name, String layer2Name) {
			StringBuffer result = new StringBuffer();
			switch (type) {
			case MISSING:
				result.append(MessageFormat.format(DDFCache.getMri().getString("DDF26"), propLayer2.getName(),
						layer1Name));
				MYLOGGER.log(Level.WARNING, "Resource GUID: " + resourceGuid + " Property: " + propLayer2.getName()
						+ " with value of: " + propLayer2.getValue() + " is missing from " + layer1Name + " layer");
				break;
			case MISSING2:
				result.append(MessageFormat.format(DDFCache.getMri().getString("DDF26"), propLayer1.getName(),
						layer2Name));
				MYLOGGER.log(Level.WARNING, "Resource GUID: " + resourceGuid + " Property: " + propLayer1.getName()
						+ " with value of: " + propLayer1.getValue() + " is missing from " + layer2Name + " layer");
				break;
			case DIFFERENT:
				result.append(MessageFormat.format(DDFCache.getMri().getString("DDF27"), propLayer1.getName(),
						layer1Name, layer2Name));
				MYLOGGER.log(Level.WARNING, "Resource GUID: " + resourceGuid + " Property: " + propLayer1.getName()
						+ " has different values \"" + propLayer1.getValue() + "\"" + " in " + layer1Name
						+ " layer and \"" + propLayer2.getValue() + "\"" + " in  " + layer2Name + " layer");
				break;

			default:
				MYLOGGER.log(Level.SEVERE, "unrecognized switch case: " + this.type);
			}

			return result.toString();
		}

	}
}
