package com.ibm.ddf.invokers.rest;

import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.wink.json4j.JSONArray;
import org.apache.wink.json4j.JSONException;
import org.apache.wink.json4j.JSONObject;

/**
 * The class responsible for parsing REST results.
 */
public class DSRESTParser {

	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * Parsing a JSON object (REST result) for RelationshipInstances.
	 * Each entry of the "resources" array holds an "OID" (target) and a
	 * "RelatedSystemOID" (source); both are mapped to Guids through the given maps.
	 */
	public static RelationshipInstance[] parseRelations(String pRESTResult,
			Map<String, String> pSrc_OID_Guid, Map<String, String> pTrg_OID_Guid,
			String pRelType, String pSrcType, String pTrgType)
			throws InvokerException {
		HashMap<String, RelationshipInstance> RelMap = new HashMap<String, RelationshipInstance>();
		RelationshipInstance relationShip = null;
		try {
			JSONObject rootObject = new JSONObject(pRESTResult);

			//hard-code array name in JSON, since there is no way to get it from JSON object
			JSONArray arrayObject = rootObject.getJSONArray("resources"); //$NON-NLS-1$
			for (int i = 0; i < arrayObject.length(); i++) {
				//go over relationship instances
				try {
					JSONObject obj = arrayObject.getJSONObject(i);
					relationShip = parseRelation(obj, pSrc_OID_Guid, pTrg_OID_Guid,
							pRelType, pSrcType, pTrgType);
					if (relationShip != null) {
						RelMap.put(relationShip.getSrcGuid() + "_" + //$NON-NLS-1$
								relationShip.getTgtGuid(), relationShip);
					}
				} catch (InvokerException e) {
					MYLOGGER.log(Level.SEVERE, "*** Error in REST parsing relationShip ***", e); //$NON-NLS-1$
				}
			}
		} catch (JSONException e) {
			MYLOGGER.log(Level.SEVERE, "*** REST parseRelations(): " + e.getMessage() + " ***"); //$NON-NLS-1$ //$NON-NLS-2$
			throw new InvokerException(e.getMessage(), e);
		}
		return (RelMap.values().toArray(new RelationshipInstance[0]));
	}

	private static RelationshipInstance parseRelation(JSONObject pJSONObject,
			Map<String, String> pSrc_OID_Guid, Map<String, String> pTrg_OID_Guid,
			String pRelType, String pSrcType, String pTrgType)
			throws InvokerException {
		String RelatedSystemOID;
		String OID;
		String srcGuid = null;
		String trgtGuid = null;

		try {
			RelatedSystemOID = pJSONObject.getString("RelatedSystemOID"); //$NON-NLS-1$
			OID = pJSONObject.getString("OID"); //$NON-NLS-1$
			if ((pSrc_OID_Guid.get(RelatedSystemOID) == null) || (pTrg_OID_Guid.get(OID) == null)) {
				return null;
			}
			srcGuid = pSrc_OID_Guid.get(RelatedSystemOID);
			trgtGuid = pTrg_OID_Guid.get(OID);
			MYLOGGER.log(Level.FINEST, pJSONObject.toString(3));
		} catch (JSONException e) {
			MYLOGGER.log(Level.SEVERE, "*** REST relationShip parser: " + e.getMessage() + " ***"); //$NON-NLS-1$ //$NON-NLS-2$
			throw new InvokerException(e.getMessage(), e);
		}
		RelationshipInstance relationShip = new RelationshipInstance(
				pRelType, pSrcType, srcGuid, pTrgType, trgtGuid);
		return relationShip;
	}

	/**
	 * Parsing a JSON object (REST result) for the OID/Guid pairs of the resources.
	 * Each entry of the "resources" array holds an "OID" and a "Properties"
	 * object containing the "Guid".
	 *
	 * @throws InvokerException if the result cannot be parsed
	 */
	public static Map<String, String> parseOIDsGuids(String pRESTResult) throws InvokerException {

		Map<String, String> OID_Guid = new HashMap<String, String>();
		try {
			JSONObject rootObject = new JSONObject(pRESTResult);
			//hard-code array name in JSON, since there is no way to get it from JSON object
			JSONArray arrayObject = rootObject.getJSONArray("resources"); //$NON-NLS-1$
			for (int i = 0; i < arrayObject.length(); i++) {
				//go over resources and get their OID
				try {
					JSONObject obj = arrayObject.getJSONObject(i);
					String OID = obj.getString("OID");
					JSONObject properties = obj.getJSONObject("Properties");
					String Guid = properties.getString("Guid");
					OID_Guid.put(OID, Guid);
				} catch (JSONException e) {
					MYLOGGER.log(Level.SEVERE, "*** Error in REST parsing OID-Guid of a resource ***", e); //$NON-NLS-1$
				}
			}
			return (OID_Guid);
		} catch (JSONException e) {
			MYLOGGER.log(Level.SEVERE, "*** REST parseOIDs_Guids(): " + e.getMessage() + " ***"); //$NON-NLS-1$ //$NON-NLS-2$
			throw new InvokerException(e.getMessage(), e);
		}
	}


	/**
	 * Parses resources info
	 *
	 * @param pRESTresult to be parsed
	 * @param pIsGuidRequiredAsProp - if to consider the resources GUID to be
	 * 					also one of resources properties
	 * @return array of ResourceInstance
	 * @throws InvokerException if the result cannot be parsed
	 */
	public static ResourceInstance[] parseResources(String pRESTresult,
			boolean pIsGuidRequiredAsProp) throws InvokerException {

		List<ResourceInstance> RIList = new LinkedList<ResourceInstance>();
		ResourceInstance resourceInstance = null;

		try {
			JSONObject rootObject = new JSONObject(pRESTresult);
			//hard-code array name in JSON, since there is no way to get it from JSON object
			JSONArray arrayObject = rootObject.getJSONArray("resources"); //$NON-NLS-1$
			for (int i = 0; i < arrayObject.length(); i++) {
				//go over resources
				try {
					JSONObject obj = arrayObject.getJSONObject(i);
					resourceInstance = parseResource(obj, pIsGuidRequiredAsProp);
					RIList.add(resourceInstance);
				} catch (InvokerException e) {
					MYLOGGER.log(Level.SEVERE, "*** Error in REST parsing resource ***", e); //$NON-NLS-1$
				}
			}
		} catch (JSONException e) {
			MYLOGGER.log(Level.SEVERE, "*** REST parseResources(): " + e.getMessage() + " ***"); //$NON-NLS-1$ //$NON-NLS-2$
			throw new InvokerException(e.getMessage(), e);
		}
		return (RIList.toArray(new ResourceInstance[0]));
	}

	/**
	 * Parses resource info
	 *
	 * @param pRESTresult to be parsed
	 * @param pIsGuidRequiredAsProp - if to consider the resource's GUID to be
	 * 					also one of resource's properties
	 * @return ResourceInstance
	 * @throws InvokerException if parsing fails or the Guid property is not hexadecimal
	 */
	public static ResourceInstance parseResource(String pRESTresult,
			boolean pIsGuidRequiredAsProp) throws InvokerException {

		ResourceInstance resourceInstance = null;
		try {
			JSONObject object = new JSONObject(pRESTresult);
			resourceInstance = parseResource(object, pIsGuidRequiredAsProp);
			return (resourceInstance);
		} catch (JSONException e) {
			MYLOGGER.log(Level.SEVERE, "*** REST parseResource(): " + e.getMessage() + " ***"); //$NON-NLS-1$ //$NON-NLS-2$
			throw new InvokerException(e.getMessage(), e);
		}
	}

	private static ResourceInstance parseResource(JSONObject pJSONObject,
			boolean pIsGuidRequiredAsProp) throws InvokerException {

		String resName = null;
		String resourceId = null;
		String resType = null;
		List<ResourceProperty> propsList = new LinkedList<ResourceProperty>();

		try {
			MYLOGGER.log(Level.FINEST, pJSONObject.toString(3));
			Iterator<String> itr = pJSONObject.keys();
			while (itr.hasNext()) {
				String key = itr.next();
				if ("Name".equals(key)) {
					resName = pJSONObject.getString(key);
				} else if ("ObjectType".equals(key)) {
					resType = pJSONObject.getString(key);
				} else if ("Properties".equals(key)) {
					String properties = pJSONObject.getString(key);
					JSONObject JSONproperties = new JSONObject(properties);
					Iterator<String> propItr = JSONproperties.keys();
					while (propItr.hasNext()) {
						String propKey = propItr.next();

						String propType = getTypeFromCache(propKey);
						ResourceProperty newProp = new ResourceProperty(propKey);
						Object value = JSONproperties.get(propKey);
						if ((value == null) || (JSONObject.NULL.equals(value)) ||
								(value instanceof JSONObject)) {
							continue;
						}
						if (value instanceof JSONArray) {
							JSONArray array = new JSONArray(String.valueOf(value));
							if (array.length() > 0) {
								StringBuilder strB = new StringBuilder();
								for (int i = 0; i < array.length(); i++) {
									strB.append(", '").append(array.getString(i)).append("'"); //$NON-NLS-1$ //$NON-NLS-2$
								}
								String str = strB.substring(2);
								value = "{ " + str + " }";          //$NON-NLS-1$ //$NON-NLS-2$
							} else {
								value = null;
							}
							if (propType == null) {
								propType = "string[]"; //$NON-NLS-1$
							}
						} else {
							value = JSONproperties.getString(propKey);
							if ("Guid".equals(propKey)) {
								if (!DDFUtilities.isHexadecimal((String) value)) {
									throw new InvokerException("*** GUID " + (String) value
											+ " should be in hexadecimal format ***"); //$NON-NLS-1$ //$NON-NLS-2$
								}
								resourceId = (String) value;
								if (!pIsGuidRequiredAsProp) {
									continue;
								}
							}
							if (propType == null) {
								propType = "string"; //$NON-NLS-1$
							}
						}
						try {
							newProp.setValue(ResourceProperty.getTypeFromString(propType), (String) value);
						} catch (ResourceException e) {
							MYLOGGER.log(Level.WARNING, "*** REST resource parser: " + e.getMessage() + " ***"); //$NON-NLS-1$ //$NON-NLS-2$
							continue;
						}
						propsList.add(newProp);
					}
				}
			}
		} catch (JSONException e) {
			MYLOGGER.log(Level.SEVERE, "*** REST resource parser: " + e.getMessage() + " ***"); //$NON-NLS-1$ //$NON-NLS-2$
			throw new InvokerException(e.getMessage(), e);
		}
		ResourceInstance resourceInstance = new ResourceInstance(resName,
				resourceId, resType, ResourceInstance.ResourceLayer.ME);
		try {
			resourceInstance.setProperties(propsList.toArray(new ResourceProperty[0]));
			return (resourceInstance);
		} catch (ResourceException e) {
			MYLOGGER.log(Level.SEVERE, "*** Setting properties of the newly created " + //$NON-NLS-1$
					"ResourceIntance: " + e.getMessage() + " ***"); //$NON-NLS-1$ //$NON-NLS-2$
			throw new InvokerException(e.getMessage(), e);
		}
	}

	/**
	 * Find discover task percent complete.<br>
	 * {"PercentComplete":2,"DiscoveryState":"1","ObjectType":"DiscoveryTask","DiscoveryId":"Discovery_14377538602030",
	 * "Message":"CIMS0717I Discovery in progress. More than 2 of the applicable etc etc","ObjectId":"DiscoveryTask.DiscoveryId",
	 * "Name":"Discovery_14377538602030" }
	 * @param discoverTaskObj task object
	 * @return percent
	 * @throws InvokerException if parsing failed
	 */
	public static int parseDiscoverProgress(String discoverTaskObj) throws InvokerException {
		try {
			JSONObject jsonDiscoverTask = new JSONObject(discoverTaskObj);
			int percent = jsonDiscoverTask.getInt("PercentComplete");
			return percent;
		}
		catch (JSONException e) {
			MYLOGGER.log(Level.SEVERE, e.getMessage());
			throw new InvokerException(e);
		}
	}

	/**
	 * Returns the value for the key in the properties cache.
	 *
	 * @param key property name
	 *
	 * @return value
	 */
	private static String getTypeFromCache(String key) {
		Properties props = DDFCache.getConfPropertyTypesProps();
		return (props.getProperty(key));
	}

}
