package com.ibm.ddf.invokers;

import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.console.utils.Copyright;

import java.util.List;
import java.util.Set;

/**
 * Interface of DSCLI invoker.
 */
@Copyright(value = "\n\n" + "Licensed Materials - Property of IBM\n\n"
    + "(C) Copyright IBM Corp. 2013 All Rights Reserved.\n\n"
    + "US Government Users Restricted Rights - Use, duplication or\n"
    + "disclosure restricted by GSA ADP Schedule Contract with\n"
    + "IBM Corp.\n\n\n")
public interface IDSInvoker {

  /**
   * Retrieve a resource.
   * 
   * @param pResourceType
   *          The resource type.
   * @param pResourceName
   *          The resource name.
   * @return
   *         The found resource, or null if not found.
   * @throws InvokerException
   *           when connection errors happen
   */
  ResourceInstance getResource(String pResourceType, String pResourceName)
      throws InvokerException;

  /**
   * Retrieve a resource.
   * 
   * @param pResourceType
   *          The resource type.
   * @param pResourceId
   *          The resource Id.
   * @return
   *         The found resource, or null if not found.
   * @throws InvokerException
   *           when connection errors happen
   */
  ResourceInstance getMEResource(String pResourceType, long pResourceId)
      throws InvokerException;

  /**
   * Retrieve all resources with the matching filter.
   * 
   * @param pResourceType
   *          The resource type.
   * @param pRuleId
   *          the rule number.
   * @param pResourceFilter
   *          The filter for matching; null for the whole set of resources.
   * @param pProperty
   *          The properties to retrieve
   * @param pCollectTotalScanned
   *          the flag indicating to collect the total scanned and filtered resources only
   * @return
   *         set of {@link ResourceInstance}
   * @throws InvokerException
   *           Exception.
   */
  ResourceInstance[] getResources(boolean pCollectTotalScanned, int pRuleId, String pResourceType,
                                  FilterRecord pResourceFilter,
                                  ResourceProperty[] pProperty)
      throws InvokerException;

  /**
   * This method is used to retrieve relationships.
   * 
   * @param pRelationshipType
   *          The relationship type.
   * @param pSourceType
   *          of relationship.
   * @param pTargetType
   *          of relationship.
   * @return
   *         array of retrived relationship instances.
   * @throws InvokerException
   *           Exception
   * */
  RelationshipInstance[] getRelationships(String pRelationshipType,
                                          String pSourceType,
                                          String pTargetType)
      throws InvokerException;

  /**
   * Retrieve all resources with the matching filter.
   * 
   * @param pCollectTotalScanned
   *          the flag indicating to collect the total scanned and filtered resources only.
   * @param pRuleId
   *          the rule number.
   * @param pResourceType
   *          The resource type.
   * @param pPropFilter
   *          The list of property filters.
   * @param pProperty
   *          The properties to retrieve.
   * @return
   *         The resources matching the filter.
   * @throws InvokerException
   *           On connection errors.
   */
  ResourceInstance[] getMEResources(boolean pCollectTotalScanned,
                                    int pRuleId,
                                    String pResourceType,
                                    Set<List<Condition>> pPropFilter,
                                    ResourceProperty[] pProperty)
      throws InvokerException;

  /**
   * This method is used to retrieve relationships.
   * 
   * @param pRelationshipType
   *          The relationship type.
   * @param pSourceType
   *          of Relationship.
   * @param pTargetType
   *          of Relationship.
   * @return
   *         array of retrieved relationship instances.
   * @throws InvokerException
   *           on connection errors.
   */
  RelationshipInstance[] getMERelationships(String pRelationshipType,
                                            String pSourceType,
                                            String pTargetType)
      throws InvokerException;

  /**
   * Removes one or more resources from the Tivoli Provisioning Manager database.
   * 
   * @param pResourceNames
   *          array of resource names.
   * @return {@link DDFResult}object.
   * @throws InvokerException
   *           on connection errors.
   */
  DDFResult removeResource(String[] pResourceNames) throws InvokerException;

  /**
   * Delete a ME resource.
   * 
   * @param pKeyValue
   *          The key value.
   * @return
   *         The command result.
   * @throws InvokerException
   *           On connection errors:
   * */
  DDFResult removeMepResource(ResourceProperty pKeyValue) throws InvokerException;

  /**
   * This method will discover resources which will be stored in cache and the
   * related fields for each relationship will be refreshed..
   * 
   * @param pResourceName
   *          target or container type.
   * @return {@link DDFResult}object.
   * @throws InvokerException
   *           on connection errors.
   */
  DDFResult discover(String pResourceName) throws InvokerException;

  /**
   * Discovers all the resource of a given container type synchronously.
   * 
   * @param pContainerName
   *          type of container
   * @param option
   *          discover option
   * @return
   *         result of discover command.
   * @throws InvokerException
   *           on connection errors.
   * */
  DDFResult discover(String[] pContainerName, String option) throws InvokerException;

  /**
   * Retrieves TPM discover resource progress.
   * 
   * @param pTaskID
   *          progress id
   * @return
   *         progress percentage
   * @throws InvokerException
   *           exception
   */
  int getDiscoverProgress(String pTaskID) throws InvokerException;

  /**
   * Deletes the discover id record from TPM
   * 
   * @param pTaskID
   *          - discover id
   * @throws InvokerException
   *           exception
   */
  void deleteDiscoverIDRecord(String pTaskID) throws InvokerException;

  /**
   * This method will provide system credentials to get access to servers.
   * 
   * @param pSystemIP
   *          - system IP. Can be many.
   * @param pSystemName
   *          - system name which should match the name in SDI
   * @param pContainerType
   *          - system container type. each container type has a different command.
   * @return {@link DDFResult}object.
   * @throws InvokerException
   *           on connection errors.
   */
  DDFResult accesssystem(String pSystemIP, String pSystemName,
                         String pContainerType)
      throws InvokerException;

  /**
   * For a given resource instance, retrieve related resources.
   * 
   * @param pRelationshipType
   *          relationship name
   * @return related resource instances
   * @throws InvokerException
   */
  ResourceInstance[] getRelatedResources(String pRelationshipType,
	                        				       ResourceInstance pSrcInstance,
	                        				       String pTgtType,
	                        				       ResourceProperty[] pPropertiesToRetrieve)
      throws InvokerException;
}
