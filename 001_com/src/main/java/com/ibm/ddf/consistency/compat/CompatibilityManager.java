/*
 * Decides whether parsed state data or a rule may run on the installed versions. Each method
 * returns a VersioningResult holding the verdict and localized messages that explain each failure.
 * Both methods read the current versions from DDFCache and compare them as VRMF values.
 */
package com.ibm.ddf.consistency.compat;

import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.pd.StateRecord;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFLogUtils;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.ResourceBundle;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class CompatibilityManager 
{
    private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
    
    /**
     * @param flowData - the parsed data holding the input versions
     * @return the result of the version check
     */
    public static VersioningResult isPDAllowed(StateRecord.RetParseData flowData)
    {
        boolean isAllowed = true;
        List<String> messages = new ArrayList<String>();
        // A null or empty version set skips the check, so the data is allowed with no messages.
        Set<VRMF> versions = flowData.getVersions();
        
        // if there are input versions given, need to check them
        if(versions != null && !versions.isEmpty())
        {
            ResourceBundle mri = ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages", Locale.getDefault());
            VRMF dirVersion = DDFCache.getDirectorVersion();
            
            // Membership relies on VRMF equality, so all four parts must match exactly; a director
            // newer than every listed version is still rejected.
            if(!versions.contains(dirVersion))
            {
                messages.add(MessageFormat.format(mri.getString("DDF2003"), String.valueOf(dirVersion)));
                isAllowed = false;
            }
        }
        
        return new VersioningResult(isAllowed, messages);
    }
    
    /**
     * @param rule - the rule to check
     * @return the result of the version check
     */
    public static VersioningResult isRuleAllowed(RuleRecord rule)
    {
        boolean isAllowed = true;
        List<String> messages = new ArrayList<String>();
        
        try
        {
            String ddfPluginVersion = DDFCache.getDDFPluginVersion();
            String minDDFPluginVersion = rule.getMinDDFPluginVersion();
            VRMF dsVersion = DDFCache.getDirectorVersion();
            String minDSVersion = rule.getMinDirectorVersion();
            
            // A rule without a minimum director version skips the director check entirely.
            if(minDSVersion != null)
            {
                if(dsVersion == null)
                {
                    // exception - director was not found
                    messages.add(MessageFormat.format(DDFCache.getMri().getString("DDF2002"), minDSVersion));
                    isAllowed &= false;
                }
                else if(dsVersion.compareTo(new VRMF(minDSVersion)) <= -1)
                {
                    // exception - director version is not high enough
                    messages.add(MessageFormat.format(DDFCache.getMri().getString("DDF2000"), minDSVersion));
                    isAllowed &= false;
                }
            }
            
            // The plugin check runs only when the rule sets a minimum, and an equal version
            // passes.
            if(minDDFPluginVersion != null && new VRMF(ddfPluginVersion).compareTo(new VRMF(minDDFPluginVersion)) <= -1)
            {
                // exception - DDF plugin version is not high enough
                messages.add(MessageFormat.format(DDFCache.getMri().getString("DDF2001"), minDDFPluginVersion));
                isAllowed &= false;
            }
        }
        catch(IllegalArgumentException iae)
        {
            // Malformed or out-of-range version strings make VRMF throw, so the rule is denied;
            // any messages added before the throw stay in the result.
            MYLOGGER.log(Level.SEVERE, "*** Error occurred during version check for rule ID " + rule.getId() + " ***", iae);
            isAllowed = false;
        }
        
        return new VersioningResult(isAllowed, messages);
    }
}
