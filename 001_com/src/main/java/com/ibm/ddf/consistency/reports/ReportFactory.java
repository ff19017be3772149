package com.ibm.ddf.consistency.reports;

import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.utils.DDFUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 *         Report Factory generates 3 types of reporting: queries with their set of resource instances, rules with their
 *         failed resource instances and the actual report messages to be printed out
 * 
 *         Reporting is generated explicitly for applying fixes and not for search, use QueryResultReport for reporting
 *         the search results.
 */

public class ReportFactory
{
   /**
    * All state is static and shared by every caller until reset. Each map is guarded by locking on
    * the map itself. This one holds every resource's messages for all rules, in insertion order.
    */
   private static Map<ResourceInstance, LinkedHashSet<MessageReport>> sResourceInstanceToMessage =
      new HashMap<ResourceInstance, LinkedHashSet<MessageReport>>();
   /**
    * Rule to the resources that got at least one message from it, in insertion order.
    */
   private static Map<Integer, LinkedHashSet<ResourceInstance>> sRuleNumToResourceInstance =
      new HashMap<Integer, LinkedHashSet<ResourceInstance>>();
   private static Map<Integer, Integer> sRuleNumToTotalRI = new HashMap<Integer, Integer>();
   /**
    * The caller's set is stored as is, not copied by this class.
    */
   private static Map<Integer, Set<ResourceInstance>> sQueryNumToResoueceInstance = new HashMap<Integer, Set<ResourceInstance>>();

   /**
    * Empty the report factory maps
    */
   public static void resetReportFactory()
   {
      // The maps are cleared one after another under separate locks. Another thread may briefly
      // see some maps cleared and others not.
      synchronized (sResourceInstanceToMessage)
      {
         sResourceInstanceToMessage.clear();
      }
      synchronized (sRuleNumToResourceInstance)
      {
         sRuleNumToResourceInstance.clear();
      }
      synchronized (sRuleNumToTotalRI) {
         sRuleNumToTotalRI.clear();
      }
      synchronized (sQueryNumToResoueceInstance) {
         sQueryNumToResoueceInstance.clear();
      }
   }

   /**
    * This method stores number of resource instances that are scanned for each rule
    * @param pRuleID is the rule id
    * @param pTotal is the total number of rule resources scanned by the rule
    */
   public static void setTotalScannedResources(int pRuleID, int pTotal) {
      synchronized (sRuleNumToTotalRI) {
         sRuleNumToTotalRI.put(pRuleID, pTotal);
      }
   }

   /**
    * 0 for a rule with no recorded total.
    */
   public static int getTotalScannedResources(int pRuleID) {
      synchronized (sRuleNumToTotalRI) {
         Integer result = sRuleNumToTotalRI.get(pRuleID);
         if(null==result) return 0;
         return result;
      }
   }

   /**
    * This method stores the query result resource instances
    * @param pQueryNumber is the number identifier of the query
    * @param pResourceSet Set of resource instances
    */
   public static void addQueryResourceSet(int pQueryNumber, Set<ResourceInstance> pResourceSet) {
      synchronized (sQueryNumToResoueceInstance) {
         sQueryNumToResoueceInstance.put(pQueryNumber, pResourceSet);
      }
   }

   /**
    * null when nothing was stored for that query number.
    */
   public static Set<ResourceInstance> getQueryResourceSet(int pQueryNumber) {
      synchronized (sQueryNumToResoueceInstance) {
         return sQueryNumToResoueceInstance.get(pQueryNumber);
      }
   }

   /**
    * Return true only if the rule exists in the report factory and its set of resources contains the resource given as
    * an argument
    * 
    * @param pRuleID is the rule id
    * @param pResource resource instance
    * @return boolean if the report factory contains rule id and the resource instance
    */
   public static boolean isRuleContainingResourceInstance(int pRuleID, ResourceInstance pResource)
   {
      synchronized (sRuleNumToResourceInstance)
      {
         LinkedHashSet<ResourceInstance> set = sRuleNumToResourceInstance.get(pRuleID);
         if (set != null && set.contains(pResource))
            return true;
         else
            return false;
      }
   }

   /**
    * Return the number of resource instances associated to the rule given as argument
    * @param pRuleID rule number
    * @return integer to be the number of scanned resource instances of failed resource instances for the rule
    */
   public static int getRuleResourceInstanceNumber(int pRuleID)
   {
      synchronized (sRuleNumToResourceInstance)
      {
         LinkedHashSet<ResourceInstance> set = sRuleNumToResourceInstance.get(pRuleID);
         return (set == null ? 0 : set.size());
      }
   }

   /**
    * Returns true if the rule given as an argument does not exist in the report factory or its resource set is empty
    * @param pRuleID rule number
    */
   public static boolean isRuleResourceInstanceEmtpy(int pRuleID)
   {
      synchronized (sRuleNumToResourceInstance)
      {
         LinkedHashSet<ResourceInstance> set = sRuleNumToResourceInstance.get(pRuleID);
         return (set == null || set.isEmpty());
      }
   }

   /**
    * Build the severity Message using the Message Severity and the error message pMessage and add the message to the
    * report factory maps
    */
   public static void generateReportMessage(int pRuleID, ResourceInstance pResource, String pMessage, MessageSeverity pSeverity)
   {
      // The message is stored before the resource is linked to the rule, under two separate locks.
      // A reader in between can find the message without the link.
      MessageReport msgReport = new MessageReport(pRuleID, pMessage, pSeverity);
      addMessageToResourceInstance(pResource, msgReport);
      addResourceInstanceToRule(pRuleID, pResource);
   }


   /**
    * Return list of warnings (only) by a consistency rule
    * @param pRule is the consistency rule for which the warnings are being returned
    * @return List of warning resources
    */
   public static List<ResourceInstance> getWarningResourcesForRule(RuleRecord pRule) {

      int ruleNumber = pRule.getId();
      Map<Integer, LinkedHashSet<ResourceInstance>> ruleMap = sRuleNumToResourceInstance;

      List<ResourceInstance> resources = new ArrayList<ResourceInstance>();
      // The rule map lock is held while getMessagesOfResourceRule takes the message map lock. Any
      // new code that nests both locks should take them in this order.
      synchronized (ruleMap) {
         Set<ResourceInstance> resourceSet = ruleMap.get(ruleNumber);
         if (resourceSet != null) {

            for (ResourceInstance resource : resourceSet) {
               //find the severity of messages
               List<MessageReport> messages = getMessagesOfResourceRule(resource,pRule);
               boolean error = false;
               boolean warning = false;
               // The first Error stops the scan and excludes the resource. Only resources with a
               // Warning and no Error are returned, so none also appears in
               // getErrorResourcesForRule.
               for (MessageReport message : messages) {
                  if ((message.getSeverity() == MessageSeverity.Error)) {
                     error = true;
                     break;
                  }
                  else if ((message.getSeverity() == MessageSeverity.Warning)) {
                     warning = true;
                  }
               }
               if (warning && (!error))
                  resources.add(resource);
            }
         }
            return resources;
      }
   }

   /**
    * Return list of errors by a consistency rule
    * @param pRule is the consistency rule
    * @return List of error resources
    */
   public static List<ResourceInstance> getErrorResourcesForRule(RuleRecord pRule) {

      int ruleNumber = pRule.getId();
      Map<Integer, LinkedHashSet<ResourceInstance>> ruleMap = sRuleNumToResourceInstance;

      List<ResourceInstance> resources = new ArrayList<ResourceInstance>();
      synchronized (ruleMap) {
         Set<ResourceInstance> resourceSet = ruleMap.get(ruleNumber);
         if (resourceSet != null) {

            for (ResourceInstance resource : resourceSet) {
               //find the severity of messages
               List<MessageReport> messages = getMessagesOfResourceRule(resource,pRule);
               // One Error is enough, and Warnings are ignored. The break keeps each resource from
               // being added twice.
               for (MessageReport message : messages) {
                  if ((message.getSeverity() == MessageSeverity.Error)) {
                     resources.add(resource);
                     break;
                  }
               }
            }
         }
         return resources;
      }
   }

   private static void addMessageToResourceInstance(ResourceInstance pResource, MessageReport pMsgReport)
   {
      synchronized (sResourceInstanceToMessage)
      {
         LinkedHashSet<MessageReport> msgSet = sResourceInstanceToMessage.get(pResource);
         if (msgSet == null)
         {
            msgSet = new LinkedHashSet<MessageReport>();
            sResourceInstanceToMessage.put(pResource, msgSet);
         }
         msgSet.add(pMsgReport);
      }

   }

   private static void addResourceInstanceToRule(int pRuleID, ResourceInstance pResource)
   {
      synchronized (sRuleNumToResourceInstance)
      {
         LinkedHashSet<ResourceInstance> resSet = sRuleNumToResourceInstance.get(pRuleID);
         if (resSet == null)
         {
            resSet = new LinkedHashSet<ResourceInstance>();
            sRuleNumToResourceInstance.put(pRuleID, resSet);
         }
         resSet.add(pResource);
         // A resource with a null type throws a NullPointerException here, after it has already
         // been added to the set.
         String resourceType = pResource.getResourceType();
         if (resourceType.equals("OperatingSystem") || resourceType.equals("Server"))
           DDFUtilities.getIpAddressFromResource(pResource);
      }
   }

   private static List<MessageReport> getMessagesOfResourceRule(ResourceInstance pResource, RuleRecord pRule)
   {
      int ruleNumber = pRule.getId();
      List<MessageReport> messages = new ArrayList<MessageReport>();

      synchronized (sResourceInstanceToMessage){
         LinkedHashSet<MessageReport> msgReports = sResourceInstanceToMessage.get(pResource);
         if (msgReports != null) {
            for (MessageReport msgReport : msgReports) {
               if (msgReport.getRuleID() == ruleNumber)
                  messages.add(msgReport);
            }
         }
      }
      return messages;
   }

   public static List<String> getSeverityMessagesForResourceRule(RuleRecord pRule,
	                                 ResourceInstance pResource, MessageSeverity pSeverity) {

	   List<MessageReport> messages = getMessagesOfResourceRule(pResource, pRule);
	   List<String> results = new ArrayList<String>();
	   for (MessageReport message : messages)
		   if (message.getSeverity() == pSeverity)
			   results.add(message.getMessage());
	   return results;
   }

   // To Empty the report factory of all information related to pRuleNumber
   public static void clearRule(int pRuleNumber)
   {
      // The rule's key and its scanned total stay in place. Afterwards the rule reports 0
      // resources and counts as empty.
      clearResourceInstanceToRule(pRuleNumber);
      clearMessageToResourceInstance(pRuleNumber);
   }

   private static void clearResourceInstanceToRule(int pRuleID)
   {
      synchronized (sRuleNumToResourceInstance)
      {
         Set<ResourceInstance> resourceSet = sRuleNumToResourceInstance.get(pRuleID);
         if (resourceSet != null)
            resourceSet.clear();
      }
   }

   private static void clearMessageToResourceInstance(int pRuleID)
   {
      synchronized (sResourceInstanceToMessage)
      {
         Set<ResourceInstance> resourceSet = sResourceInstanceToMessage.keySet();
         // Removals are collected and applied after iterating. Removing from the key set during
         // the loop would throw ConcurrentModificationException.
         Set<ResourceInstance> resourcesToRemove = new HashSet<ResourceInstance>();
         if (resourceSet != null)
         {
            for (ResourceInstance resource : resourceSet)
            {
               Set<MessageReport> msgSet = sResourceInstanceToMessage.get(resource);
               Set<MessageReport> msgsToRemove = new HashSet<MessageReport>();
               for (MessageReport report : msgSet)
               {
                  if (report.getRuleID() == pRuleID)
                     msgsToRemove.add(report);
               }
               if (!msgsToRemove.isEmpty())
               {
                  for (MessageReport report : msgsToRemove)
                     msgSet.remove(report);
               }
               // A resource left with no messages from any rule is dropped from the map.
               if (msgSet.isEmpty())
                  resourcesToRemove.add(resource);
            }
         }
         if (!resourcesToRemove.isEmpty())
         {
            for (ResourceInstance resource : resourcesToRemove)
               resourceSet.remove(resource);
         }
      }
   }
}
