package test.ddf;

import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.rule.Condition;
import com.ibm.ddf.consistency.rule.FilterRecord;
import com.ibm.ddf.consistency.rule.RuleUtils;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.invokers.cli.DSCLIParser;
import com.ibm.ddf.resource.RelationshipInstance;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFProperties;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.BufferedReader;
import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import junit.framework.TestCase;

/**
 * This super class provides functionality necessary for unit tests of DDF consistency.
 * In particular, it :
 * sets the version.properties cache
 * sets the report factory
 *
 */
public abstract class ConsistencyTestCase extends TestCase {
	private String _confPropertyTypesFilePath = DDFConstants.DDF_RESOURCES_FOLDER+File.separator+"property_types.properties";
    /**
     * getBundle throws MissingResourceException when this object is constructed if the message
     * bundle is not on the class path.
     */
    private ResourceBundle mri = ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages");
    
    public ConsistencyTestCase(){
    }
    
    public ConsistencyTestCase(String pName){
        super(pName);
    }
    
    /**
     * Runs before every test method, so each test starts with a fresh report factory and freshly
     * loaded property caches instead of state left by an earlier test.
     */
    protected void setUp() throws Exception {
        super.setUp();
        
        DDFCache.setMri(mri);
        
        // reset the report factory
        ReportFactory.resetReportFactory();
        
        DDFProperties ver = DDFUtilities.loadProps(DDFConstants.DDF_RESOURCES_FOLDER+File.separator+"version.properties");
        DDFCache.setDDFVersionProps(ver);
		DDFCache.setConfPropertyTypesProps(DDFUtilities.loadProps(_confPropertyTypesFilePath));
    }
    
    /**
     * Does for the tests what the DCM invoker does with the smcli output: parses the resources of
     * pResources (DSCLIParser format) and keeps those matching pFilter. A filter relationship is
     * checked against the relationships of pRelationships, whose other end must be one of the
     * inner resources of pInnerResources that pass the inner resource's own filter. The count of
     * kept resources is recorded as the scanned total of the rule when pCollectTotalScanned is set.
     * The readers are closed before it returns.
     * 
     * @return the kept resources, or null when none is kept
     */
    protected ResourceInstance[] coreGetResources(BufferedReader pResources, BufferedReader pRelationships,
            BufferedReader pInnerResources, boolean pCollectTotalScanned, int pRuleNumber, String pResourceType,
            FilterRecord pFilter, ResourceProperty[] pPropertiesToRetrieve) throws InvokerException {
        try {
            Set<List<Condition>> propFilter = (pFilter == null) ? null : pFilter.getPropFilter();
            List<ResourceInstance> resources = DSCLIParser.parseResources(pResources,
                    RuleUtils.toPropIdSet(propFilter, pPropertiesToRetrieve), ResourceInstance.ResourceLayer.DCM);
        
            RelationshipInstance[] relationships = null;
            Map<String, ResourceInstance> guidToResource = null;
            if (pFilter != null && pFilter.getRelationship() != null && pRelationships != null && pInnerResources != null) {
                relationships = DSCLIParser.parseRelationships(pRelationships).toArray(new RelationshipInstance[0]);
                Set<List<Condition>> innerFilter = (pFilter.getResource() == null || pFilter.getResource().getFilter() == null)
                        ? null : pFilter.getResource().getFilter().getPropFilter();
                guidToResource = new HashMap<String, ResourceInstance>();
                for (ResourceInstance inner : DSCLIParser.parseResources(pInnerResources,
                        RuleUtils.toPropIdSet(innerFilter, null), ResourceInstance.ResourceLayer.DCM)) {
                    if (RuleUtils.matchResource(inner, innerFilter).getReturnCode() == 0) {
                        guidToResource.put(inner.getResourceId(), inner);
                    }
                }
            }
        
            List<ResourceInstance> filtered = new ArrayList<ResourceInstance>();
            for (ResourceInstance resource : resources) {
                if (RuleUtils.matchResource(resource, pFilter, relationships, guidToResource).getReturnCode() == 0) {
                    filtered.add(resource);
                }
            }
            if (pCollectTotalScanned) {
                ReportFactory.setTotalScannedResources(pRuleNumber, filtered.size());
            }
            return filtered.isEmpty() ? null : filtered.toArray(new ResourceInstance[0]);
        } finally {
            closeQuietly(pResources);
            closeQuietly(pRelationships);
            closeQuietly(pInnerResources);
        }
    }
    
    /**
     * Parses the relationships of pReader (DSCLIParser format), in file order, as the DCM invoker
     * does with the output of lsrelationships2 for the given types.
     * The reader is closed before it returns.
     * 
     * @return the relationships, or null when there is none
     */
    protected RelationshipInstance[] coreGetRelationships(BufferedReader pReader, String pRelType, String pSrcType,
            String pTrgType) throws InvokerException {
        List<RelationshipInstance> relationships;
        try {
            relationships = DSCLIParser.parseRelationships(pReader);
        } finally {
            closeQuietly(pReader);
        }
        return (relationships == null || relationships.isEmpty()) ? null : relationships.toArray(new RelationshipInstance[0]);
    }

    public static void closeQuietly(Closeable pReader) {
        if (pReader != null) {
            try {
                pReader.close();
            } catch (IOException e) {
                // nothing more can be done with the fixture file here
            }
        }
    }
}
