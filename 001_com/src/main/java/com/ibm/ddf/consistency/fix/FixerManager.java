/*
 * Runs the repair flow for consistency rules and then re-runs the rules to report what is still
 * failing. fix(writer, ruleId, isReevaluate) parses an id such as "4.DCM_DCM" into an integer key
 * and finds the RuleRecord in DDFCache. It executes the rule to collect the failing resources,
 * picks the matching AbstractFixerRule subclass and calls its execute. fixAll calls fix for every
 * cached rule and re-evaluates all of them once at the end. The overload taking an error id
 * handles one resource for rule 1.DCM_ME only. reevaluate resets the shared ReportFactory state
 * before each run, so the report counts cover only that run.
 */
package com.ibm.ddf.consistency.fix;

import com.ibm.ddf.consistency.reports.MessageSeverity;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.reports.ReportUtilities;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * ClassName: FixerManager Description: Controller class called by the main for
 * all fixing operations
 */
public class FixerManager {
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	/**
	 * Return code meaning there was nothing to fix or no fixer exists for the rule. It is kept
	 * apart from 0 so that callers can tell "no action taken" from "fix ran".
	 */
	public static final int FIX_NOT_REQUIRED = 15;
	private static ResourceBundle mri = DDFCache.getMri();
	
	// additional properties that need to be retrieved to continue the re-eval process
	private static ResourceProperty[] additionalPropertiesToRetrieve = new ResourceProperty[] {new ResourceProperty("HostName"), new ResourceProperty("IPv4Address"),new ResourceProperty("PrimaryHostname")};

	/**
	 * fixAll() - run the fixer on all the rules and auto reevaluate
	 * @param writer
	 * @return
	 */
	public static int fixAll(PrintWriter writer) {
		List<RuleRecord> rules = DDFCache.getRules();
		boolean runWithErrors = false;
		boolean requireReevaluation = false;

		for (RuleRecord rule : rules) {
			DDFLogUtils.printConsoleMessage("");
			// isReevaluate is false here because re-evaluation is done once for every rule after
			// the loop, not after each fix.
			int RC = fix(writer, rule.getDisplayId(), false);
			// error returned
			if (RC != 0 && RC != FIX_NOT_REQUIRED) {
				runWithErrors = true;
			}
			// need to reevaluate
			if(RC != FIX_NOT_REQUIRED) {
				requireReevaluation = true;
			}
		}
		// auto reevaluate if needed to update errors
		if (requireReevaluation) {
			// Runs when any rule returned something other than FIX_NOT_REQUIRED, error codes
			// included, because even a failed fix may have changed resources.
			ReportUtilities.createPostFixScanSummarySection(writer);
			String msg = DDFCache.getMri().getString("DDF533_REEVALUATE_ALL");
			DDFLogUtils.printAndLog(Level.INFO, msg);
			for (RuleRecord rule : rules) {
				reevaluate(writer, rule.getDisplayId());
			}
		}
		// The result is 1 if any rule returned a code other than 0 or FIX_NOT_REQUIRED. A run in
		// which every rule returned FIX_NOT_REQUIRED gives 0.
		return runWithErrors?1:0;
	}

	/**
	 * fix() - attempt to fix rule ID
	 * @param writer
	 * @param fullRuleID
	 * @param isReevaluate - should re-evaluate be triggered automatically
	 * @return
	 */
	public static int fix(PrintWriter writer, String fullRuleID, boolean isReevaluate) {
		int result = 0;
		try {
			// Splitting on a literal dot, "1.DCM_ME" gives ["1","DCM_ME"]; any other token count
			// leaves both values null and the id is rejected.
			String[] tokens = fullRuleID.split("\\.");
			Integer ruleInt = (tokens.length == 2) ? Integer.valueOf(tokens[0]) : null;
			RuleRecord.RuleType type = (tokens.length == 2) ? RuleRecord.RuleType.valueOf(tokens[1]) : null;
			if (ruleInt == null || type == null)
				throw new IllegalArgumentException();
			
			// The stored rule key is number*ID_FACTOR plus the type's ordinal, so "4.DCM_DCM" maps
			// to 4*ID_FACTOR + DCM_DCM.ordinal().
			RuleRecord rule = getRuleFromID(ruleInt*RuleRecord.ID_FACTOR + type.ordinal());
			if (rule == null) {
				String msg = MessageFormat.format(DDFCache.getMri().getString("DDF1005"), fullRuleID);
				DDFLogUtils.printAndLog(Level.INFO, msg);
				ReportUtilities.appendFreeText(writer, msg);
				return DDFConstants.ERROR_INV_EXEC_ARGS;
			}
			
			// fix the rule
			String msg = MessageFormat.format(DDFCache.getMri().getString("DDF519_FIXING_RULE"), rule.getDisplayId(), rule.getDescription());
			DDFLogUtils.printAndLog(Level.INFO, msg);
			rule.execute(additionalPropertiesToRetrieve); //run the rule code to get the error resources
			List<ResourceInstance> resources = ReportFactory.getErrorResourcesForRule(rule); // get own (failed) resources
			// totalErrors is taken before the local MEP is removed. The summaries therefore show
			// the original error count next to the count actually handed to the fixer: for example
			// 3 errors with 2 to fix.
			int totalScaned = ReportFactory.getTotalScannedResources(rule.getId());			
			int totalErrors = resources.size();
			if (resources.isEmpty()) {
				ReportUtilities.appendRuleFixSummarySection(writer, rule.isExperimental(), fullRuleID, rule.getDescription(), totalScaned, 0, 0);
				msg = MessageFormat.format(DDFCache.getMri().getString("DDF533_NOFIX"), fullRuleID, totalScaned);
				DDFLogUtils.printAndLog(Level.INFO, msg);
				return FIX_NOT_REQUIRED;
			}
			
			// filter out the local MEP resource and not let the fixer handle it
			ResourceInstance localMepResource = null;
			// Each failing resource is logged at FINEST, and any resource that
			// DDFUtilities.isLocalMEP accepts is remembered so it can be taken out of the list.
			for (ResourceInstance resource : resources) {
				MYLOGGER.log(	Level.FINEST,"-------------------------");
				MYLOGGER.log(	Level.FINEST, "failed resources(ResourceInstance)");
				MYLOGGER.log(	Level.FINEST, "Guid: " + '"' +  resource.getResourceId() + '"' + " Name: " + '"' + resource.getResourceName() + '"' + " Type: " + '"' + resource.getResourceType() + '"');
				if(DDFUtilities.isLocalMEP(resource))
					localMepResource = resource;
			}
			if (localMepResource != null){
				MYLOGGER.log(Level.WARNING, "*** Local MEP has a consistency error but will be ignored by the fixer. ***" + localMepResource);
				resources.remove(localMepResource);
			}
			
			// After the local MEP is removed there may be nothing left; the summary then reports
			// the errors with 0 to fix and no fixer runs.
			if (resources.isEmpty()) {
				ReportUtilities.appendRuleFixSummarySection(writer, rule.isExperimental(), fullRuleID, rule.getDescription(), totalScaned, totalErrors, 0);
				msg = MessageFormat.format(DDFCache.getMri().getString("DDF532_ANALYZEFIX"), fullRuleID, totalScaned, totalErrors , 0);
				DDFLogUtils.printAndLog(Level.INFO, msg);
				return FIX_NOT_REQUIRED;
			}
			// Stays true for every branch that builds a fixer; only the unsupported-rule branch
			// clears it, and that also skips re-evaluation.
			boolean isSomethingFixed = true;
			
			AbstractFixerRule fixerRule = null;
			// Decide according to rule_id which fixer should be invoked
			if (ruleInt == 1 && type == RuleRecord.RuleType.DCM_ME) {
				ReportUtilities.appendRuleFixSummarySection(writer, rule.isExperimental(), fullRuleID, rule.getDescription(), totalScaned, totalErrors, resources.size());
				msg = MessageFormat.format(DDFCache.getMri().getString("DDF532_ANALYZEFIX"), fullRuleID, totalScaned, totalErrors ,resources.size());
				DDFLogUtils.printAndLog(Level.INFO, msg);
				fixerRule = new NoOSMepRuleFixer(rule, resources, DDFCache.getDSCLIInvoker(), DDFCache.getDSRestInvoker());
				fixerRule.execute(writer);
			} else if (ruleInt == 3 && type == RuleRecord.RuleType.DCM_ME) {
				ReportUtilities.appendRuleFixSummarySection(writer, rule.isExperimental(), fullRuleID, rule.getDescription(), totalScaned, totalErrors, resources.size());
				msg = MessageFormat.format(DDFCache.getMri().getString("DDF532_ANALYZEFIX"), fullRuleID, totalScaned, totalErrors ,resources.size());
				DDFLogUtils.printAndLog(Level.INFO, msg);
				fixerRule = new NoServerMepRuleFixer(rule, resources, DDFCache.getDSCLIInvoker(), DDFCache.getDSRestInvoker());
				fixerRule.execute(writer);
			} else if (ruleInt == 4 && type == RuleRecord.RuleType.DCM_DCM) {
				ReportUtilities.appendRuleFixSummarySection(writer, rule.isExperimental(), fullRuleID, rule.getDescription(), totalScaned, totalErrors, resources.size());
				msg = MessageFormat.format(DDFCache.getMri().getString("DDF532_ANALYZEFIX"), fullRuleID, totalScaned, totalErrors ,resources.size());
				DDFLogUtils.printAndLog(Level.INFO, msg);
				// messages for each resource have previously been collected
				Pattern pattern = Pattern.compile("Error: Failed validation for the related resource.*Id ([A-F0-9]{32}).*");
				List<ResourceInstance> serverResources = new ArrayList<ResourceInstance>();
				for (ResourceInstance resource : resources) {
					List<String> messages = ReportFactory.getSeverityMessagesForResourceRule(rule, resource, MessageSeverity.Error);
					for (String m : messages) {
						Matcher matcher = pattern.matcher(m);
						if (matcher.find()) {
							String serverGuid = matcher.group(1);
							// Only the GUID, type "Server" and DCM layer are set. One entry is
							// added for each matching message, so a GUID named in several messages
							// appears several times.
							ResourceInstance serverRI = new ResourceInstance("DUMMY_RI", serverGuid, "Server", ResourceInstance.ResourceLayer.DCM);
							serverResources.add(serverRI);
						}
					}
				}
				fixerRule = new NoServerRelatedToOSRuleFixer(rule, resources, serverResources, 
						DDFCache.getDSCLIInvoker(), DDFCache.getDSRestInvoker());
				fixerRule.execute(writer);
			} else if (ruleInt == 5 && type == RuleRecord.RuleType.DCM_DCM) {
				ReportUtilities.appendRuleFixSummarySection(writer, rule.isExperimental(), fullRuleID, rule.getDescription(), totalScaned, totalErrors, resources.size());
				msg = MessageFormat.format(DDFCache.getMri().getString("DDF532_ANALYZEFIX"), fullRuleID, totalScaned, totalErrors ,resources.size());
				DDFLogUtils.printAndLog(Level.INFO, msg);
				fixerRule = new NoValidAccessStateOSRuleFixer(rule, resources, 
						DDFCache.getDSCLIInvoker(), DDFCache.getDSRestInvoker());
				fixerRule.execute(writer);
			} else if (ruleInt == 6 && type == RuleRecord.RuleType.DCM_DCM) {
				ReportUtilities.appendRuleFixSummarySection(writer, rule.isExperimental(), fullRuleID, rule.getDescription(), totalScaned, totalErrors, resources.size());
				msg = MessageFormat.format(DDFCache.getMri().getString("DDF532_ANALYZEFIX"), fullRuleID, totalScaned, totalErrors ,resources.size());
				DDFLogUtils.printAndLog(Level.INFO, msg);
				fixerRule = new NoIPRelatedToOSRuleFixer(rule, resources, DDFCache.getDSCLIInvoker(), DDFCache.getDSRestInvoker());
				fixerRule.execute(writer);
			} else if (ruleInt == 7 && type == RuleRecord.RuleType.DCM_DCM) {
				ReportUtilities.appendRuleFixSummarySection(writer, rule.isExperimental(), fullRuleID, rule.getDescription(), totalScaned, totalErrors, resources.size());
				msg = MessageFormat.format(DDFCache.getMri().getString("DDF532_ANALYZEFIX"), fullRuleID, totalScaned, totalErrors ,resources.size());
				DDFLogUtils.printAndLog(Level.INFO, msg);
				fixerRule = new NoRSAPRelatedToOSRuleFixer(rule, resources, DDFCache.getDSCLIInvoker(), DDFCache.getDSRestInvoker());
				fixerRule.execute(writer);
			} else {
				// No fixer is mapped to this rule number and type, so the rule counts as not
				// fixable: it reports 0 to fix and returns FIX_NOT_REQUIRED.
				isSomethingFixed = false;
				msg = MessageFormat.format(DDFCache.getMri().getString("DDF532_ANALYZEFIX"), fullRuleID, totalScaned, totalErrors, 0);
				ReportUtilities.appendRuleFixSummarySection(writer, rule.isExperimental(), fullRuleID, rule.getDescription(), totalScaned, totalErrors, 0);
				DDFLogUtils.printAndLog(Level.INFO, msg);
				result = FIX_NOT_REQUIRED;
			}

			// Re-evaluates only this rule, and only when a fixer actually ran.
			if (isReevaluate && isSomethingFixed) {
				ReportUtilities.createPostFixScanSummarySection(writer);
				msg = MessageFormat.format(DDFCache.getMri().getString("DDF533_REEVALUATE"), fullRuleID);
				DDFLogUtils.printAndLog(Level.INFO, msg);
				reevaluate(writer, fullRuleID);
			}
		} catch (InvokerException e) {
			// A failure from the invokers during rule execution or fixing gives return code 1,
			// without a summary for the rule.
			MYLOGGER.log(Level.SEVERE, "*** Error occurred while processing rule " + fullRuleID + " ***", e);
			result = 1;
		} catch (NumberFormatException e) {
			// NumberFormatException is a subclass of IllegalArgumentException, so it must be
			// caught first. Both give the same invalid-argument message and return code.
			MYLOGGER.log(Level.SEVERE, "*** The provided rule ID is not from the correct format: " + fullRuleID + " ***", e);
			String msg = MessageFormat.format(mri.getString("INVALID_ARG"), "rule=");
			DDFLogUtils.printAndLog(Level.INFO, msg);
			result = DDFConstants.ERROR_INV_EXEC_ARGS;
		} catch (IllegalArgumentException e) {
			MYLOGGER.log(Level.SEVERE, "*** The provided rule ID is not from the correct format: " + fullRuleID + " ***", e);
			String msg = MessageFormat.format(mri.getString("INVALID_ARG"), "rule=");
			DDFLogUtils.printAndLog(Level.INFO, msg);
			result = DDFConstants.ERROR_INV_EXEC_ARGS;
		}
		return result;
	}

	/***
	 * fix() - run fixer from data bus using encoded p.a. in the error Id
	 * 
	 * @param writer
	 * @param pErrorId
	 * @param pInvoker
	 */
	public static int fix(PrintWriter writer, String pErrorId, IDSInvoker pInvoker) {
		// The limit of 2 splits only at the first underscore: "1_10018BAC..." gives the rule key
		// "1" and the rest as the resource id.
		String[] tokens = pErrorId.split("_", 2); // 1_10018BAC2AEFE64782567E164E161704F835
		try {
			String msg = null;

			// The leading token is the stored integer key (number*ID_FACTOR + ordinal), not the
			// "N.TYPE" form used by the other fix method.
			Integer ruleID = Integer.valueOf(tokens[0].trim());
			String resourceId = tokens[1].trim();

			ResourceInstance resource = null;
			RuleRecord rule = getRuleFromID(ruleID);
			
			if (rule != null) {
				// for now we support only rule 1
				if (ruleID == (RuleRecord.ID_FACTOR + RuleRecord.RuleType.DCM_ME.ordinal())) {
					try {
						// The resource type to query comes from the rule's record at index 1. A
						// lookup failure is logged and then reported as resource not found.
						resource = pInvoker.getResource(resourceId, rule.getRecord(1).getResourceType());
					} catch (InvokerException e) {
						MYLOGGER.log(	Level.SEVERE, "*** Error occurred while retreiving resource " + resourceId+ " from Systems Director ***", e);
					}
					// Return codes are 1 when the resource or rule is not found, 2 for a
					// non-integer rule key, and 0 once a fix has run.
					if (resource == null) {
						msg = MessageFormat.format(mri.getString("DDF1022"), resourceId);
						DDFLogUtils.printAndLog(Level.INFO, msg);
						return 1;
					}

					DDFUtilities.getIpAddressFromResource(resource);

					// The fixer gets a one-element list, so the same remove-and-rediscover flow
					// runs for just this resource.
					NoOSMepRuleFixer fixer = new NoOSMepRuleFixer(rule, Collections.singletonList(resource), DDFCache.getDSCLIInvoker(), 
							DDFCache.getDSRestInvoker());
					fixer.execute(writer);
					return 0;

				} else {
					msg = "Could not automatically fix the errors for rule " + ruleID;
					DDFLogUtils.printAndLog(Level.INFO, msg);
					return 0;
				}
			} else {
				msg = MessageFormat.format(DDFCache.getMri().getString("DDF1005"), ruleID);
				DDFLogUtils.printAndLog(Level.INFO, msg);
				ReportUtilities.appendFreeText(writer, msg);
				return 1;
			}
		} catch (NumberFormatException e) {
			MYLOGGER.log(Level.SEVERE, "*** The provided rule ID is not from an interger format: " + tokens[0] + " ***", e);
			return 2;
		}
	}

	/**
	 * reevaluate() - reevaluate the environment after a rule fix step to mark bad resources as fixed
	 * @param writer
	 * @param ruleID
	 */
	public static void reevaluate(PrintWriter writer, String ruleID) {
		// Takes the "N.TYPE" form. Parse exceptions from getRuleByID are not caught here and pass
		// up to the caller.
		RuleRecord rule = getRuleByID(ruleID);
		if (rule == null) {
			String errMsg = "Skipping re-evaluation for rule: " + ruleID + ". Rule doesn't exist";
			DDFLogUtils.printAndLog(Level.WARNING, errMsg);
			return;
		}

		// Clears what earlier runs recorded, so that the scanned and failed counts below reflect
		// only this execution.
		ReportFactory.resetReportFactory();
		String msg = MessageFormat.format(DDFCache.getMri().getString("DDF533_REEVALUATE_RULE"), ruleID);
		// Printed without a newline so that the result message or the error message completes the
		// same console line.
		DDFLogUtils.printNoLnAndLog(Level.INFO, msg);

		try {
			// The same extra properties as in fix are requested, so the re-run sees resources the
			// same way the fixing run did.
			rule.execute(additionalPropertiesToRetrieve);
		} catch (InvokerException e) {
			String errMsg = "Error occurred while processing rule.";
			DDFLogUtils.printAndLog(Level.INFO, errMsg);
			// On failure no scan summary is written for the rule.
			return;
		}

		// The remaining failures are counted again and written as the post-fix scan result for the
		// rule.
		int totalScaned = ReportFactory.getTotalScannedResources(rule.getId());
		List<ResourceInstance> failedResources = ReportFactory.getErrorResourcesForRule(rule);
		for (ResourceInstance resource : failedResources) {
			MYLOGGER.log(	Level.FINEST,"-------------------------");
			MYLOGGER.log(	Level.FINEST, "failed resources(ResourceInstance)");
			MYLOGGER.log(	Level.FINEST, "Guid: " + '"' +  resource.getResourceId() + '"' + " Name: " + '"' + resource.getResourceName() + '"' + " Type: " + '"' + resource.getResourceType() + '"');
		}
		ReportUtilities.appendRuleFixScanSummarySection(writer, rule.isExperimental(), ruleID, rule.getDescription(), totalScaned, failedResources.size());
		msg = MessageFormat.format(DDFCache.getMri().getString("DDF533_REEVALUATE_RESULT"), ruleID, totalScaned, failedResources.size());
		DDFLogUtils.printAndLog(Level.INFO, msg);
	}

	/**
	 * getRuleByID() - get rule from list according to ruleID string
	 * @param fullRuleID
	 * @return
	 */
	private static RuleRecord getRuleByID(String fullRuleID) {
		
		// Same parsing as fix, so "7.DCM_DCM" gives 7*ID_FACTOR + DCM_DCM.ordinal(); an unknown
		// type name or a non-numeric number throws instead of returning null.
		String[] tokens = fullRuleID.split("\\.");
		
		Integer ruleInt = (tokens.length == 2) ? Integer.valueOf(tokens[0]) : null;
		RuleRecord.RuleType type = (tokens.length == 2) ? RuleRecord.RuleType.valueOf(tokens[1]) : null;
		
		if (ruleInt != null && type != null) {
			RuleRecord rule = getRuleFromID(ruleInt*RuleRecord.ID_FACTOR + type.ordinal());
			return rule;
		} else {
			MYLOGGER.log(Level.WARNING, "unknow rule ID: " + fullRuleID);
			return null;
		}
	}

	/**
	 * getRuleFromID() - find rule from list according to ruleID integer
	 * @param ruleID
	 * @return
	 */
	private static RuleRecord getRuleFromID(Integer ruleID) {
		List<RuleRecord> rules = DDFCache.getRules();
		for(RuleRecord rule : rules) {
			// Uses compareTo instead of == because both sides are Integer objects, and == would
			// compare references. The first match in the cache list is returned.
			if (rule.getId().compareTo(ruleID) == 0) {
				return rule;
			}
		}
		return null;
	}
}
