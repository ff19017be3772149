package test.ddf;

import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFProperties;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.util.ResourceBundle;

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
}
