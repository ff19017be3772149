/*
 * Abstract JUnit base for the fixer tests that prepares a connected DDF product instance before
 * each test method. setUp loads the DDF settings first, then reads the CLI user preferences,
 * overrides the server path, host, communication type and credentials, and connects with them.
 * After connecting it installs the message bundle in DDFCache and resets ReportFactory so report
 * state starts fresh for each test. Subclasses must call super.setUp() before touching DDFCache.
 */
package test.ddf.fix;

import com.ibm.ddf.DDFFactory;
import com.ibm.ddf.IDDF;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.resource.ResourceProperty;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFProperties;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.util.ResourceBundle;

import junit.framework.TestCase;

public abstract class FixTestCase  extends TestCase {
	private String userPrefsFilePath = DDFConstants.DDF_CONF_FOLDER + File.separator + "CLI_userPrefs.properties";
	
	/**
	 * Shared by subclasses as the extra properties to ask for when they load resources.
	 */
	protected static final ResourceProperty[] additionalPropertiesToRetrieve = new ResourceProperty[] {
			new ResourceProperty("HostName"), new ResourceProperty("IPv4Address"), new ResourceProperty("PrimaryHostname")
	};
	private static final String DS_PATH = "/opt/ibm/director";
	private static final String DS_HOSTNAME = "203.0.113.10";
	private static final String DS_USERNAME = "root";
	private static final String DS_PASSWORD = "PASSWORD_PLACEHOLDER";
	private static final String comm_type = "ssh";
	
	private ResourceBundle mri = ResourceBundle.getBundle("com.ibm.ddf.mri.ddf_messages");

	public FixTestCase() {
		
	}
	
	public FixTestCase(String pName) {
		super(pName);		
	}
	
	
	@Override
	protected void setUp() throws Exception {
		super.setUp();
		IDDF ddf = DDFFactory.getInstance().getProductSolutionInstance();
		ddf.loadDDFSettings();
		
		// The loaded properties are changed only in memory and passed to connect; the constants
		// below replace whatever values the file holds for these keys.
		DDFProperties userPrefs = DDFUtilities.loadProps(userPrefsFilePath);
		userPrefs.put("ds.path", DS_PATH);
		userPrefs.put("ds.hostname", DS_HOSTNAME);
		userPrefs.put("communication", comm_type);
		userPrefs.put("ds.username", DS_USERNAME);
		userPrefs.put("ds.password", DS_PASSWORD);
		
		ddf.connect(userPrefs);
		// Runs after connect, so the bundle and the report reset are in place before any subclass
		// setup or test body runs.
		DDFCache.setMri(mri);
		ReportFactory.resetReportFactory();
	}	
	
}
