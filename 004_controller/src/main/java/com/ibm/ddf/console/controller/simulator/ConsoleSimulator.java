/*
 * Simulates a diagnostics controller: it serves fixed problem catalogues, health tests and
 * scripted resolution step sequences, and uses sleeps to imitate work instead of contacting a real
 * system. Callers get the single instance from getInstance. On creation it copies report HTML
 * files to a fixed external folder, either from the jar it runs from or from a reports directory
 * beside its classes. Problem resolution is a cursor over one scripted list:
 * startProblemResolution selects the list and sets the index to 0, executeStep copies the scripted
 * outcome onto the step, and getNextStep advances the index. Health tests finish as ALERT or PASS
 * after a pause unless a shared volatile stop flag is raised during it, and the step-wise health
 * API wraps one such run in a single step.
 */
package com.ibm.ddf.console.controller.simulator;

import com.ibm.ddf.console.controller.ControllerLogger;
import com.ibm.ddf.console.controller.IDDFController;
import com.ibm.ddf.console.model.health.HealthTest;
import com.ibm.ddf.console.model.health.HealthTest.HEALTH_STATUS;
import com.ibm.ddf.console.model.health.HealthTestList;
import com.ibm.ddf.console.model.health.HealthTestResult;
import com.ibm.ddf.console.model.health.exceptions.DDFHealthException;
import com.ibm.ddf.console.model.problemresolution.ProblemCategory;
import com.ibm.ddf.console.model.problemresolution.ProblemDescriptor;
import com.ibm.ddf.console.model.problemresolution.ProblemList;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep;
import com.ibm.ddf.console.model.problemresolution.ResolutionStep.STATUS;
import com.ibm.ddf.console.model.problemresolution.ResolutionStepInstruction;
import com.ibm.ddf.console.model.problemresolution.ResolutionStepInstructionStep;
import com.ibm.ddf.console.model.problemresolution.ResolutionStepProperty;
import com.ibm.ddf.console.model.problemresolution.ResolutionStepProperty.TYPE;
import com.ibm.ddf.console.model.problemresolution.exceptions.DDFProblemResolutionException;
import com.ibm.ddf.console.utils.Copyright;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.net.URL;
import java.sql.Timestamp;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Properties;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.jar.JarInputStream;

@Copyright("\n\nLicensed Materials - Property of Sample Vendor\n\n(C) Copyright Sample Vendor 2013 All Rights Reserved.\n\nUS Government Users Restricted Rights - Use, duplication or\ndisclosure restricted by GSA ADP Schedule Contract with\nSample Vendor.\n\n\n")
public class ConsoleSimulator implements IDDFController {
	
	/**
	 * Maps a problem id or health-test rule id to its scripted step list. Several keys share one
	 * list object: all 42 rule keys share one, and DP2 and Default share another. A change to a
	 * step therefore shows under every key mapped to that list.
	 */
	private Hashtable<String, ArrayList<SimulatorResolutionStep>> resolutions;
	/**
	 * The list chosen by the last startProblemResolution. It is null until then, so executeStep or
	 * getNextStep called before any start throws NullPointerException.
	 */
	private ArrayList<SimulatorResolutionStep> currentResolution = null;
	/**
	 * Index into currentResolution of the step last handed out. It is -1 before any start, 0 right
	 * after startProblemResolution, and grows by one per getNextStep. Callers must stop at the
	 * list end, because get throws IndexOutOfBoundsException past it.
	 */
	private int currentStepIndex = -1;
	private String statusMessage = "";
	/**
	 * Fallback key for problem ids without their own script; it maps to the same list object as
	 * DP2.
	 */
	private static String DEFAULT_RESOLUTION = "Default";
	/**
	 * Lazily created single instance, guarded by the synchronized getInstance.
	 */
	private static ConsoleSimulator simulator = null;
	
	
	/**
	 * Ids of the simulated health tests. name() gives the HealthTest ids that getTestResult
	 * matches, and toString() plus "RuleN" gives rule keys in resolutions, such as
	 * CONSISTENCYRule4.
	 */
	private enum HEALTH_TEST {
		CONSISTENCY,
		DISK_SPACE,
		MEMORY,
		NETWORK,
		RESPONSE_TIME,
		COMMUNICATION
	}

	
	private ControllerLogger _logger = ControllerLogger.getInstance();
	/**
	 * Code-source path of this class, either a jar file path or a classes directory. It is
	 * initialised before the static block below runs, because static initialisers run in textual
	 * order.
	 */
	private static String HOME_DIR = obtainHomeDir();
	/**
	 * Problem lists built by getProblemList(String), cached per health-test id. executeHealthTest
	 * and stopHealthTest drop a test's entry, so the next call builds a fresh list.
	 */
	private Hashtable<String, List<ProblemDescriptor>> testProblems = new Hashtable<String, List<ProblemDescriptor>>();
	/**
	 * Entries copied from a jar start with "reports/" and are written under the parent folder
	 * below, so both copy paths end up in this same folder.
	 */
	private static final String EXTERNAL_REPORTS_FOLDER = "/root/ddf/reports/";
	private static final String EXTERNAL_REPORTS_PARENT_FOLDER = "/root/ddf/";
	
	static {
		// Cut the home directory at "bin/"
		if (HOME_DIR.contains("bin/")) {
			// indexOf finds the first "bin/". For example, "/x/bin/classes/" becomes "/x/", so the
			// reports directory is looked up beside bin.
			int start = HOME_DIR.indexOf("bin/");
			HOME_DIR = HOME_DIR.substring(0, start); 
		}
	}
	
	/** For the simulator thread to finish if stopHealthTest is called */
	private volatile boolean stopHealthTests = false;

	/** The test that startExecuteHealthTest started, which executeHealthStep runs. */
	private HealthTest currentHealthTest = null;

	/**
	 * Only getInstance calls this. It builds the scripts before copying the reports. A failed copy
	 * is only logged, and the instance is still created.
	 */
	private ConsoleSimulator() {
		this.statusMessage = "";
		initResolutions();
		try {
			File externalReportsFolder = new File(EXTERNAL_REPORTS_FOLDER);
			
			// When the code source is a jar, HOME_DIR is the jar file path itself, which
			// copyReportsDirectoryFromJar opens.
			if (HOME_DIR.endsWith(".jar")) {	
				// Running with reports inside the jar
				copyReportsDirectoryFromJar(HOME_DIR, EXTERNAL_REPORTS_PARENT_FOLDER);
			
			} else {
				// Running from a classes directory
				new File(EXTERNAL_REPORTS_FOLDER).mkdirs();
				// String concatenation here relies on HOME_DIR ending with a slash, as a directory
				// code-source path does. If the source is missing, FileInputStream throws
				// FileNotFoundException, which the catch below takes.
				copyDirectory(new File(HOME_DIR+"reports"), new File(EXTERNAL_REPORTS_FOLDER));
			}
		} catch (IOException e) { 
			// Logged only, so the simulator still works without its report files; getTestResult
			// then points at files that are absent.
			_logger.throwing(e);
		}
	}
	
	/**
	 * Preferences are ignored; the simulator reads no settings.
	 */
	@Override
	public void setPreferences(Properties preferences) {}
	
	@Override
	public int connectToDirector() {
		// Only prints a line and reports 0; no connection is made.
		System.out.println(">>>> PDController - connect to IBM Director <<<<");
		return 0;
	}

	@Override
	public String getStatusMessage() { return statusMessage; }
	
	/**
	 * Builds new step objects on every call. Steps handed out are these script objects themselves,
	 * and executeStep overwrites their status, details and output, so rebuilding resets every
	 * script.
	 */
	private void initResolutions() {
		resolutions = new Hashtable<String, ArrayList<SimulatorResolutionStep>>();
		
		// List of problem resolution steps for a health test result
		ArrayList<SimulatorResolutionStep> resolution = new ArrayList<SimulatorResolutionStep>();
		// One-step script used by every rule key. Its post-execution status RESOLUTION_COMPLETE_OK
		// ends the resolution after that single step.
		SimulatorResolutionStep rs = new SimulatorResolutionStep("FixingDirectorInconsistency");
		rs.setTitle("Fixing Director Inconsistency");
		rs.setStatus(STATUS.STEP_INIT);
		rs.setPostExecutionStatus(STATUS.RESOLUTION_COMPLETE_OK);
		rs.setPostExecutionDetails("Inconsistency fixed");
		resolution.add(rs);

		// Add the resolution steps for every health test rule name
		for (HEALTH_TEST t : HEALTH_TEST.values()) {
			// 6 tests times Rule1 to Rule7 gives 42 keys, all mapped to the same list.
			// getProblemList(String) hands out Rule1, 2, 4, 5, 6 and 7 ids, and each resolves here
			// when the prefix is one of the enum names.
			resolutions.put(t.toString() + "Rule1", resolution);
			resolutions.put(t.toString() + "Rule2", resolution);
			resolutions.put(t.toString() + "Rule3", resolution);
			resolutions.put(t.toString() + "Rule4", resolution);
			resolutions.put(t.toString() + "Rule5", resolution);
			resolutions.put(t.toString() + "Rule6", resolution);
			resolutions.put(t.toString() + "Rule7", resolution);
		}

		// Problem resolution steps for Discovery problem
		resolution = new ArrayList<SimulatorResolutionStep>();
		// DP1 script of seven steps, ending with Validation, whose RESOLUTION_COMPLETE_OK status
		// marks the end.
		String problem = "DP1";
		rs = new SimulatorResolutionStep("EndpointInformation");
		rs.setTitle("Endpoint Information");
		// A user-input step with the fields from getDP1StepProperties. After execution it always
		// reports STEP_COMPLETE_OK, because executeStep reads only the script and never the
		// entered values.
		rs.setStatus(STATUS.STEP_USER_INPUT);
		rs.setStepProperties(getDP1StepProperties());
		rs.setPostExecutionStatus(STATUS.STEP_COMPLETE_OK);
		rs.setPostExecutionDetails("Endpoint information fixed");
		resolution.add(rs);
		rs = new SimulatorResolutionStep("DiscoveryAndLogAnalysis");
		rs.setTitle("Performing Discovery and Log Analysis");
		rs.setStatus(STATUS.STEP_INIT);
		rs.setPostExecutionStatus(STATUS.STEP_COMPLETE_OK);
		rs.setPostExecutionOutput("Analysis done");
		resolution.add(rs);
		rs = new SimulatorResolutionStep("DirectorConsistencyCheck");
		rs.setTitle("Director Consistency Check");
		rs.setStatus(STATUS.STEP_INIT);
		// Scripted error result. The next step still follows, because getNextStep advances without
		// looking at any status.
		rs.setPostExecutionStatus(STATUS.STEP_COMPLETE_WITH_ERROR);
		rs.setPostExecutionDetails("Detected inconsistency");
		resolution.add(rs);
		rs = new SimulatorResolutionStep("AutomaticInconsistencyFix");
		rs.setTitle("Automatic Inconsistency Fix");
		rs.setStatus(STATUS.STEP_USER_INPUT_YN);
		// A yes/no question whose answer executeStep never reads; the scripted STEP_COMPLETE_OK
		// follows either way.
		List<ResolutionStepProperty> propertyList = getYNDialog(  "question", "Inconsistency was detected. Do you want DDF to fix it?");
		rs.setStepProperties(propertyList);
		rs.setPostExecutionStatus(STATUS.STEP_COMPLETE_OK);
		resolution.add(rs);
		rs = new SimulatorResolutionStep("FixingDirectorInconsistency");
		rs.setTitle("Fixing Director Inconsistency");
		rs.setStatus(STATUS.STEP_INIT);
		rs.setPostExecutionStatus(STATUS.STEP_COMPLETE_OK);
		rs.setPostExecutionDetails("Inconsistency fixed");
		resolution.add(rs);
		
		// Hidden step
		rs = new SimulatorResolutionStep("HiddenStep");
		rs.setTitle("Hidden step");
		rs.setStatus(STATUS.STEP_INIT);
		// Marked not displayable, yet it stays in the list, so getNextStep still returns it and it
		// takes a turn in the sequence.
		rs.setDisplayable(false);
		rs.setPostExecutionStatus(STATUS.STEP_COMPLETE_OK);
		rs.setPostExecutionDetails("Hidden step fixed");
		resolution.add(rs);
		
		rs = new SimulatorResolutionStep("Validation");
		rs.setTitle("Validate that the Resource is Shown");
		rs.setStatus(STATUS.STEP_USER_INPUT_YN);
		propertyList = getYNDialog(  "question", "Do you see the missing resource now?");
		rs.setStepProperties(propertyList);
		rs.setPostExecutionStatus(STATUS.RESOLUTION_COMPLETE_OK);
		rs.setPostExecutionDetails("Problem resolved");
		rs.setPostExecutionOutput("This output will be ignored");
		resolution.add(rs);		
		resolutions.put(problem, resolution);
		
						
		// DP2 script: seven steps here, plus the DONE step appended below to the same list object,
		// for eight in all.
		resolution = new ArrayList<SimulatorResolutionStep>();
		problem = "DP2";
		rs = new SimulatorResolutionStep("SLP_ACTIVATION");
		rs.setTitle("Service should be activated by SLP");
		rs.setStatus(STATUS.STEP_INIT);
		rs.setPostExecutionStatus(STATUS.STEP_COMPLETE_OK);
		rs.setPostExecutionOutput("Yes");
		resolution.add(rs);
		
		rs = new SimulatorResolutionStep("SLP_STATUS");
		rs.setTitle("SLP status");
		rs.setStatus(STATUS.STEP_INIT);
		rs.setPostExecutionStatus(STATUS.STEP_COMPLETE_OK);
		rs.setPostExecutionOutput("Yes");
		resolution.add(rs);
		
		rs = new SimulatorResolutionStep("CHECK_SERVICE_STATUS");
		rs.setTitle("Check service status");
		rs.setStatus(STATUS.STEP_USER_INPUT);
		rs.setStepProperties(getDefaultStepProperties());
		rs.setPostExecutionStatus(STATUS.STEP_COMPLETE_OK);
		resolution.add(rs);
		
		rs = new SimulatorResolutionStep("STEP_ERRORS");
		rs.setTitle("Fix possible system errors");
		rs.setStatus(STATUS.STEP_INIT);
		rs.setPostExecutionStatus(STATUS.STEP_COMPLETE_WITH_ERROR);
		rs.setPostExecutionOutput("Yes");
		rs.setPostExecutionDetails("Still have system problems not fixed");
		resolution.add(rs);
		
		rs = new SimulatorResolutionStep("YES_NO");
		rs.setTitle("Question");
		rs.setStatus(STATUS.STEP_USER_INPUT_YN);
		propertyList = getYNDialog(  "question", "Are you sure it is needed to be done ?");
		rs.setStepProperties(propertyList);
		rs.setPostExecutionStatus(STATUS.STEP_COMPLETE_OK);
		resolution.add(rs);
		
		rs = new SimulatorResolutionStep("MAKE_INSTRUCTIONS");
		rs.setTitle("User instructions");
		// An instruction step that carries the three instruction groups from
		// getDefaultStepInstructions.
		rs.setStatus(STATUS.STEP_INSTRUCTIONS);
		rs.setDetails("Restart services.");
		rs.setStepInstructions(getDefaultStepInstructions());
		rs.setPostExecutionStatus(STATUS.STEP_COMPLETE_OK);
		rs.setPostExecutionDetails("Restarted services checked... Success.");
		rs.setPostExecutionOutput("Yes - ignored by console");
		resolution.add(rs);
		
		rs = new SimulatorResolutionStep("RECOMMENDATION");
		rs.setTitle("Recommendation");
		rs.setStatus(STATUS.STEP_INIT);
		// After execution this step asks for user action rather than completing, and DONE follows
		// it.
		rs.setPostExecutionStatus(STATUS.STEP_USER_ACTION);
		rs.setPostExecutionDetails("Please follow our recommendations.");
		resolution.add(rs);
		
		resolutions.put(problem, resolution);		
		
		// Default resolution - finish 
		rs = new SimulatorResolutionStep("DONE");
		rs.setTitle("");
		rs.setDisplayable(false);
		rs.setPostExecutionStatus(STATUS.RESOLUTION_COMPLETE_OK);
		resolution.add(rs);
		resolutions.put(problem, resolution);
		resolutions.put(DEFAULT_RESOLUTION, resolution);
		
	}
	/**
	 * Returns one property holding only a key and a label. Every caller passes "question" as the
	 * key.
	 */
	private ArrayList<ResolutionStepProperty> getYNDialog(  String key, String label ) {
		ArrayList<ResolutionStepProperty> propertyList = new ArrayList<ResolutionStepProperty>();
		ResolutionStepProperty prop = new ResolutionStepProperty();
		prop.setKey(key);
		prop.setLabel(label);
		propertyList.add(prop);
		return propertyList;		
	}
	
	
	/**
	 * Two mandatory fields: an IP, and an OS chosen from three fixed options with "Linux"
	 * preselected.
	 */
	private List<ResolutionStepProperty> getDP1StepProperties() {
		List<ResolutionStepProperty> list = new ArrayList<ResolutionStepProperty>();
		ResolutionStepProperty stepProperty = new ResolutionStepProperty();
		stepProperty.setKey("ip");
		stepProperty.setType(TYPE.IP);
		stepProperty.setLabel("Endpoint IP");
		stepProperty.setMandatory(true);
		list.add(stepProperty);
		stepProperty = new ResolutionStepProperty();
		stepProperty.setKey("os");
		stepProperty.setType(TYPE.SINGLE_SELECTION);
		stepProperty.setLabel("Endpoint OS");
		stepProperty.setStaticValues(new String[] { "Windows", "Linux", "AIX" });
		stepProperty.setDefaultValue("Linux");
		stepProperty.setMandatory(true);
		list.add(stepProperty);
		return list;		
	}
	
	/**
	 * Being synchronized, concurrent first calls create only one instance. Its construction,
	 * including the report copy, runs while the class lock is held.
	 */
	public synchronized static ConsoleSimulator getInstance() {
		if (simulator == null) {
			simulator = new ConsoleSimulator();
		}
		return simulator;
	}
	
	 /**
	  * Recursive copy. A directory becomes a directory created with mkdir, which makes one level
	  * only; the constructor creates the top folder first with mkdirs. A file is copied in 1 KB
	  * chunks and overwrites an existing target. Streams are closed in finally blocks, output
	  * before input.
	  */
	 private void copyDirectory(File srcPath, File dstPath) throws IOException{	    	
		 _logger.entering(new Object[] { srcPath, dstPath });
	    	if (srcPath.isDirectory()){
	    		
	            if (!dstPath.exists()){
	               dstPath.mkdir();
	            }
	            String files[] = srcPath.list();
	            for (int i = 0; i < files.length; i++){
	               copyDirectory(new File(srcPath, files[i]), new File(dstPath, files[i]));
	            }
	    	} else {
	    		InputStream in = new FileInputStream(srcPath);
	    		try {
	    		OutputStream out = new FileOutputStream(dstPath);
	    		try {
	            byte[] buf = new byte[1024];
	            int len;
	            // read returns -1 at end of file, which ends the loop; it returns 0 only for an
	            // empty buffer, which never occurs here.
	            while ((len = in.read(buf)) > 0) {
	              out.write(buf, 0, len);
	            }
	    		} finally {
	            out.close();
	    		}
	    		} finally {
	            in.close();
	    		}
	    	}
	    }



	 /**
	     * Assuming that the report files are stored inside the jar, extracts them to an external location. 
	     */
	 @SuppressWarnings("resource")
	private void copyReportsDirectoryFromJar(String jarPath, String externalParentFolder) {	    	
		 
		 // Entry sizes taken from the jar's directory, keyed by entry name. They are needed
		 // because a JarInputStream entry can report size -1 before its data has been read.
		 HashMap<String, Integer> htSizes = new HashMap<String, Integer>();

		 try {
		 
			 //  extract the sizes of all JAR entries
			 JarFile jf = new JarFile( jarPath );
	
			 Enumeration<JarEntry> e = jf.entries();
			 while ( e.hasMoreElements() ) {
				 JarEntry je = e.nextElement();
				 htSizes.put( je.getName(), new Integer( (int) je.getSize() ) );
			 }
			 jf.close();
		
			 //  extract the JAR entries from the local JarInputStream
			 FileInputStream fis = new FileInputStream( jarPath );
			 BufferedInputStream bis = new BufferedInputStream( fis );
			 JarInputStream jis = new JarInputStream( bis );
			 try {
	
			 JarEntry je = null;
			 while ( (je = jis.getNextJarEntry()) != null ) {
	
				 // Directory entries are skipped; their folders are created from the file paths
				 // below.
				 if ( je.isDirectory() )  { continue; }

				 if (je.getName().startsWith("reports/")){
				 
					 String path = je.getName();
					 
					 // find out into which directory(ies) we need to place this entry
					 int index = path.lastIndexOf("/");
					 String subdir = path.substring(0, index);
					 new File(externalParentFolder + subdir).mkdirs();
	
					 OutputStream out = new FileOutputStream(externalParentFolder + path);
					 try {
	
					 int size = (int) je.getSize();
	
					 // the stream may not know the size; take it from the jar file entries
					 if (size == -1){
						 size = htSizes.get(je.getName()).intValue();
					 }
	
					 // obtain the entire chunk
					 int chunk = Math.min(size, 2048);
					 byte buffer[] = new byte[chunk];
					 int bytesReaded = 0;
					 int len;
	
					 // read from the InputStream
					 while ( ( size - bytesReaded ) > 0 ) {
						 // read may return fewer bytes than requested; bytesReaded counts the
						 // bytes actually read, so the loop goes on until size bytes are written.
						 len = jis.read( buffer, 0, Math.min( size - bytesReaded, chunk ) );
						 out.write( buffer, 0, len );
						 bytesReaded += len;
					 }
					 } finally {
						 out.close();
					 }
				 }
			 }
			 } finally {
				 jis.close();
			 }
		 } catch (IOException ioe) {
			 _logger.throwing(ioe);
		 }
	    }
	 
	 
    /**
     * Pauses two seconds, rebuilds the scripts, and selects the list for the problem id. It then
     * returns the list's first step, which is the script object itself. An interrupt only cuts the
     * pause short and is logged.
     */
    @Override
	public ResolutionStep startProblemResolution(ProblemDescriptor problemDesc)
			throws DDFProblemResolutionException {
		String problemId = problemDesc.getId();
		_logger.entering("Problem id: " + problemId);
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) { 
			_logger.throwing(e);
		}
		// Applying a new list of resolution steps for every started Problem Resolution
		initResolutions();
		// For example, "DP1" gets its own script, "CONSISTENCYRule4" gets the one-step rule
		// script, and "MP1" has no entry and falls back to Default.
		currentResolution = resolutions.get(problemId);
		if (currentResolution == null) { 
			currentResolution = resolutions.get(DEFAULT_RESOLUTION);
		}
		currentStepIndex = 0;
		ResolutionStep currentStep = currentResolution.get(currentStepIndex);
		
		_logger.exiting("Next step is: " + currentStep);
		return currentStep;
	}
	 
	@Override
	public void executeStep(ResolutionStep step) throws DDFProblemResolutionException {
		_logger.entering("Execute step: " + step);
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) { 
			_logger.throwing(e);
		}
		// The outcome comes from the script step at the current index, not from the argument,
		// which is only written to. When the caller passes the step returned by start or next, it
		// is that same object.
		SimulatorResolutionStep simStep = currentResolution.get(currentStepIndex);
		step.setDetails(simStep.getPostExecutionDetails());
		step.setOutput(simStep.getPostExecutionOutput());
		step.setStatus(simStep.getPostExecutionStatus());
		_logger.exiting("Step after execution is: " + step);
	}
	
	@Override
	public ResolutionStep getNextStep() throws DDFProblemResolutionException {
		_logger.entering();
		try {
			Thread.sleep(2000);
		} catch (InterruptedException e) { 
			_logger.throwing(e);
		}
		// Advances whatever the status of the step just executed, so even an error result leads to
		// the next scripted step.
		currentStepIndex++;
		ResolutionStep currentStep = currentResolution.get(currentStepIndex);
		_logger.exiting("Next step is: " + currentStep);
		return currentStep;
	}

	
	/**
	 * The eleven fields for the CHECK_SERVICE_STATUS step cover text, IP, number, password,
	 * multiple and single selection, date, time and label types. Some are mandatory and some have
	 * defaults.
	 */
	private List<ResolutionStepProperty> getDefaultStepProperties() {
		List<ResolutionStepProperty> list = new ArrayList<ResolutionStepProperty>();
		ResolutionStepProperty stepProperty = new ResolutionStepProperty();
		stepProperty.setKey("userName");
		stepProperty.setType(TYPE.TEXT);
		stepProperty.setLabel("User name");
		stepProperty.setMandatory(true);
		list.add(stepProperty);
		stepProperty = new ResolutionStepProperty();
		stepProperty.setKey("ip");
		stepProperty.setType(TYPE.IP);
		stepProperty.setLabel("User IP");
		stepProperty.setMandatory(false);
		stepProperty.setDefaultValue("255.255.255.224");
		list.add(stepProperty);
		stepProperty = new ResolutionStepProperty();
		stepProperty.setKey("id");
		stepProperty.setType(TYPE.NUMBER);
		stepProperty.setLabel("Serial number");
		stepProperty.setMandatory(true);
		list.add(stepProperty);
		stepProperty = new ResolutionStepProperty();
		stepProperty.setKey("password");
		stepProperty.setType(TYPE.PASSWORD);
		stepProperty.setLabel("User password");
		stepProperty.setMandatory(true);
		stepProperty.setDisplayable(false);
		list.add(stepProperty);
		stepProperty = new ResolutionStepProperty();
		stepProperty.setKey("multiselect");
		stepProperty.setType(TYPE.MULTIPLE_SELECTION);
		stepProperty.setLabel("Select values");
		stepProperty.setMandatory(false);
		stepProperty.setStaticValues(new String[] { "One", "Two", "Free", "Four", "Five", "Six", "Seven", "Eight", "Nine", "Ten" });
		stepProperty.setDefaultValue("Six");
		list.add(stepProperty);	
		stepProperty = new ResolutionStepProperty();
		stepProperty.setKey("singleselect");
		stepProperty.setType(TYPE.SINGLE_SELECTION);
		stepProperty.setLabel("Select value");
		stepProperty.setMandatory(false);
		stepProperty.setStaticValues(new String[] { "One11", "Two11", "Free11", "Four11", "Five11", "Six11", "Seven11", "Eight11", "Nine11", "Ten11" });
		stepProperty.setDefaultValue("Six11");
		list.add(stepProperty);	
		stepProperty = new ResolutionStepProperty();
		stepProperty.setKey("date");
		stepProperty.setType(TYPE.DATE);
		stepProperty.setLabel("Date");
		stepProperty.setMandatory(false);
		stepProperty.setDefaultValue("2013-03-08");
		list.add(stepProperty);	
		stepProperty = new ResolutionStepProperty();
		stepProperty.setKey("time");
		stepProperty.setType(TYPE.TIME);
		stepProperty.setLabel("Time");
		stepProperty.setMandatory(false);
		stepProperty.setDefaultValue("23:02:40");
		list.add(stepProperty);	
		stepProperty = new ResolutionStepProperty();
		stepProperty.setKey("freeText");
		stepProperty.setType(TYPE.LABEL);
		stepProperty.setLabel("Enjoy step properties");
		stepProperty.setDefaultValue("How do you do ? All right. And you ? Everything OK. Bla bla bla. Bye-bye Pip. 01234567890");
		stepProperty.setMandatory(true);
		list.add(stepProperty);
		stepProperty = new ResolutionStepProperty();
		stepProperty.setKey("freeText1");
		stepProperty.setType(TYPE.LABEL);
		stepProperty.setLabel("How do you do ? All right. And you ? Everything OK. Bla bla bla. Bye-bye Pip. 01234567890. How do you do ? All right. And you ? Everything OK. Bla bla bla. Bye-bye Pip. 01234567891. How do you do ? All right. And you ? Everything OK. Bla bla bla. Bye-bye Pip. 01234567892");
		list.add(stepProperty);
		stepProperty = new ResolutionStepProperty();
		stepProperty.setKey("tableName");
		stepProperty.setType(TYPE.TEXT);
		stepProperty.setLabel("Table name");
		stepProperty.setMandatory(false);
		list.add(stepProperty);
		return list;		
	}
	
	/**
	 * Three instruction groups with one, four and four sub-steps, listed in the order they are
	 * meant to be carried out.
	 */
	private List<ResolutionStepInstruction> getDefaultStepInstructions() {
		List<ResolutionStepInstruction> list = new ArrayList<ResolutionStepInstruction>();
		ResolutionStepInstruction instruction = new ResolutionStepInstruction("RESTART_PLATFORM_AGENT", "Restart platform agent");
		ResolutionStepInstructionStep step = new ResolutionStepInstructionStep("START_SERVICES", "start > menu > settings > control panel > Administrative tool > Services");
		instruction.addStep(step);
		list.add(instruction);
		instruction = new ResolutionStepInstruction("STOP_SERVICES", "Stop these services");
		step = new ResolutionStepInstructionStep("STOP_CIM_LISTENER", "IBM Cimlistener Service");
		instruction.addStep(step);
		step = new ResolutionStepInstructionStep("STOP_SLP_SA", "IBM SLP SA");
		instruction.addStep(step);	
		step = new ResolutionStepInstructionStep("STOP_SLP_ATTRIBUTE_SERVICE", "IBM SLP Attribute Service");
		instruction.addStep(step);
		step = new ResolutionStepInstructionStep("STOP_WMI", "IBM WMI + A Service");
		instruction.addStep(step);
		list.add(instruction);
		instruction = new ResolutionStepInstruction("START_SERVICES", "Start these services");
		step = new ResolutionStepInstructionStep("START_CIM_LISTENER", "IBM Cimlistener Service");
		instruction.addStep(step);
		step = new ResolutionStepInstructionStep("START_SLP_SA", "IBM SLP SA");
		instruction.addStep(step);	
		step = new ResolutionStepInstructionStep("START_SLP_ATTRIBUTE_SERVICE", "IBM SLP Attribute Service");
		instruction.addStep(step);
		step = new ResolutionStepInstructionStep("START_WMI", "IBM WMI + A Service");
		instruction.addStep(step);
		list.add(instruction);
		return list;		
	}


	/**
	 * Built anew on each call: three categories holding DP1, DP2, DP3, MP1 and OP1. Only DP1 and
	 * DP2 have their own scripts; the rest run Default.
	 */
	@Override
	public ProblemList getProblemList() throws DDFProblemResolutionException {
		ProblemList list = new ProblemList();
		
		// Discovery problems
		ProblemCategory category = new ProblemCategory("Discovery Problems");
		ProblemDescriptor problem = new ProblemDescriptor("DP1", null);
		problem.setName("Resource is not Shown in Console");
		problem.setDetailsTitle("Details");
		problem.setDetailsTitle("After discovery the resource does not appear in any Director view");
		problem.setDetails("Following a successful discovery a resource is not shown in any Director view. This process attempts to resolve this inconsistency.");
		category.addProblem(problem);
		problem = new ProblemDescriptor("DP2", null);
		problem.setName("Missing Information");
		problem.setDetailsTitle("Some properties of a resource do not appear in any Director view");
		problem.setDetails("Following a successful discovery some properties of a resource are not shown in any Director view. This process attempts to complete the missing information.");
		category.addProblem(problem);
		problem = new ProblemDescriptor("DP3", null);
		problem.setName("Wrong Data is Shown in Console");
		problem.setDetailsTitle("Erroneous information is shown in some Director views");
		problem.setDetails("Following a successful discovery some erroneous information is shown Director. This process attempts to update the presented information.");
		category.addProblem(problem);
		list.add(category);

			
		// Management problems
		category = new ProblemCategory("Management Problems");
		problem = new ProblemDescriptor("MP1", null);
		problem.setName("Access Request Failed");
		problem.setDetailsTitle("No Details Provided");
		category.addProblem(problem);
		list.add(category);
		
		// Other problems
		category = new ProblemCategory("Other Problems");
		problem = new ProblemDescriptor("OP1", null);
		problem.setName("Cannot Shutdown a Server");
		problem.setDetailsTitle("Director failed in shutting down a server");
		category.addProblem(problem);
		list.add(category);
		
		return list;
	}
	
	
	/**
	 * Returns a list of dummy problems for the given health test, for testing purposes.
	 * The list is kept until the health test is executed again or stopped.
	 */
	@Override
	public List<ProblemDescriptor> getProblemList(String healthTestID) throws DDFProblemResolutionException {
		// Any id is accepted and cached, including ids that are not health tests. Rule3 is never
		// listed, although resolutions holds a key for it.
		List<ProblemDescriptor> problemDescriptorList = testProblems.get(healthTestID);

		if (problemDescriptorList == null) {
			problemDescriptorList = new ArrayList<ProblemDescriptor>();
			ProblemDescriptor pd; 
			
			// The id is the test id plus the rule suffix, such as "MEMORYRule1", which is exactly
			// a key in resolutions.
			pd = new ProblemDescriptor(healthTestID+"Rule1", null);
			pd.setName("OperatingSystem has corresponding MEP");
			pd.setDetails("Every OperatingSystem in data model should have a corresponding MEP");
			pd.setDetailsTitle("Rule 1. DCM_ME");
			problemDescriptorList.add(pd);
			
			pd = new ProblemDescriptor(healthTestID+"Rule2", null);
			pd.setName("OperatingSystem has MEP and synchronized property test");
			pd.setDetails("Every OperatingSystem in data model should have a corresponding MEP and synchronized property test");
			pd.setDetailsTitle("Rule 2. DCM_ME");
			problemDescriptorList.add(pd);
			
			pd = new ProblemDescriptor(healthTestID+"Rule4", null);
			pd.setName("Unlocked OperatingSystem is related to unlocked Server");
			pd.setDetails("Every unlocked OperatingSystem should be related to an unlocked Server");
			pd.setDetailsTitle("Rule 4. DCM_DCM");
			problemDescriptorList.add(pd);
			
			pd = new ProblemDescriptor(healthTestID+"Rule5", null);
			pd.setName("OperatingSystem has valid AccessState value");
			pd.setDetails("Every OperatingSystem should have a valid AccessState value");
			pd.setDetailsTitle("Rule 5. DCM_DCM");
			problemDescriptorList.add(pd);
			
			pd = new ProblemDescriptor(healthTestID+"Rule6", null);
			pd.setName("OperatingSystem has IPProtocolEndpoint(s)");
			pd.setDetails("Every OperatingSystem should have at least one IPProtocolEndpoint");
			pd.setDetailsTitle("Rule 6. DCM_DCM");
			problemDescriptorList.add(pd);
			
			pd = new ProblemDescriptor(healthTestID+"Rule7", null);
			pd.setName("OperatingSystem is related to RemoteServiceAccessPoint(s)");
			pd.setDetails("Every OperatingSystem should be related to at least one RemoteServiceAccessPoint");
			pd.setDetailsTitle("Rule 7. DCM_DCM");
			problemDescriptorList.add(pd);
			
			testProblems.put(healthTestID, problemDescriptorList);
		}
		return problemDescriptorList;
	}

	/**
	 * Runs a short standalone check. It prints the catalogue and starts DP1, the first problem of
	 * the first category. It then calls getNextStep once, so the step printed and executed is
	 * index 1, DiscoveryAndLogAnalysis. Its output becomes "Analysis done" and its status
	 * STEP_COMPLETE_OK. The three calls pause about six seconds in all.
	 */
	private static void debugPrint(){
		ConsoleSimulator simulator = ConsoleSimulator.getInstance();
		try {
			System.out.println("Problem List");
			ProblemList list = simulator.getProblemList();
			for (ProblemCategory problemCategory : list) {
				System.out.println(problemCategory.getTitle());
				for (int i=0; i<problemCategory.getProblemListSize(); i++) {
					System.out.println("\t" + problemCategory.getProblem(i).getId() + ": " + problemCategory.getProblem(i).getName());
				}
			}
			System.out.println("Next Step");
			// getNextStep walks the resolution that startProblemResolution began.
			simulator.startProblemResolution(list.get(0).getProblem(0));
			ResolutionStep step = simulator.getNextStep();
			System.out.println("ID: " + step.getId() + 
					"\nTitle: " + step.getTitle() + 
					"\nOutput: " + step.getOutput() +
					"\nStatus: " + step.getStatus() +
					"\nDetails: " + step.getDetails());
			System.out.println("Execute Step");
			simulator.executeStep(step);
			System.out.println("ID: " + step.getId() + 
					"\nTitle: " + step.getTitle() + 
					"\nOutput: " + step.getOutput() +
					"\nStatus: " + step.getStatus() +
					"\nDetails: " + step.getDetails());
		} catch (DDFProblemResolutionException e) {
			e.printStackTrace();
		} 
	}
	
	/**
	 * Standalone entry that builds the instance, copying reports as a side effect, and then runs
	 * debugPrint.
	 */
	public static void main(String[] args) {
		System.out.println("Hello World");
		debugPrint();
	}

	/**
	 * Builds six tests on each call, all in UNKNOWN status. Their ids are the HEALTH_TEST names
	 * that executeHealthTest and getTestResult match.
	 */
	@Override
	public HealthTestList getHealthTestList() throws DDFHealthException {
		HealthTestList list = new HealthTestList();
		HealthTest test; 
		// Consistency test
		test = new HealthTest(HEALTH_TEST.CONSISTENCY.name());
		test.setName("Data Consistency Validation");
		test.setStatus(HEALTH_STATUS.UNKNOWN);
		test.setDetails("Full consistency test");
		list.add(test);
		// Disk space test
		test = new HealthTest(HEALTH_TEST.DISK_SPACE.name());
		test.setName("Disk Space");
		test.setStatus(HEALTH_STATUS.UNKNOWN);
		test.setDetails("Disk space test");
		list.add(test);
		// Memory test
		test = new HealthTest(HEALTH_TEST.MEMORY.name());
		test.setName("Memory Consumption");
		test.setStatus(HEALTH_STATUS.UNKNOWN);
		test.setDetails("Complete memory consumption");
		list.add(test);
		// Network test
		test = new HealthTest(HEALTH_TEST.NETWORK.name());
		test.setName("Network Health");
		test.setStatus(HEALTH_STATUS.UNKNOWN);
		test.setDetails("Test network status");
		list.add(test);
		// Response time test
		test = new HealthTest(HEALTH_TEST.RESPONSE_TIME.name());
		test.setName("Console Response Time");
		test.setStatus(HEALTH_STATUS.UNKNOWN);
		test.setDetails("Complete test of the console response time");
		list.add(test);
		// Communication test
		test = new HealthTest(HEALTH_TEST.COMMUNICATION.name());
		test.setName("Communication with Endpoints");
		test.setStatus(HEALTH_STATUS.UNKNOWN);
		test.setDetails("Test the connecvitiy and connection to endpoints");
		list.add(test);
		return list;
	}

	/**
	 * Drops the test's cached problems, clears its complete time and lowers the stop flag, then
	 * pauses three seconds. Lowering the flag first means only a stopHealthTest that arrives
	 * during the pause aborts the run. The flag is shared, so stopping any id aborts whichever
	 * test is pausing.
	 */
	@Override
	public void executeHealthTest(HealthTest test) throws DDFHealthException {
		_logger.entering(test);
		testProblems.remove(test.getId());
		test.setCompleteTime(null);
		stopHealthTests = false; 
		// Some code simulating the process of health tests execution.
		try {
			Thread.sleep(3000);
		} catch (InterruptedException e) { 
			_logger.throwing(e);
		}
		
		if (stopHealthTests) { 
			// Simulate the stopHealthTest invocation.
			test.setStatus(HealthTest.HEALTH_STATUS.ABORT);			
		} else { 
			// The complete time is set only for a finished run; an aborted test keeps the null set
			// above.
			test.setCompleteTime(new Timestamp(System.currentTimeMillis()));
			// Simulate some error conditions
			if (test.getId().equals("CONSISTENCY") ||
				test.getId().equals("STORAGE") ||
				test.getId().equals("MONITOR_CARD") ||
				test.getId().equals("RESPONSE_TIME")) {
				
				test.setStatus(HEALTH_STATUS.ALERT);
			} else { 
				test.setStatus(HEALTH_STATUS.PASS);
			}
		}
		_logger.exiting(test);
	}

	/**
	 * Does not interrupt the pausing thread. The abort takes effect only when the three-second
	 * pause in executeHealthTest ends and the flag is checked.
	 */
	@Override
	public void stopHealthTest(String testID) throws DDFHealthException {
		_logger.entering("testID: " + testID);
		testProblems.remove(testID);
		stopHealthTests = true;
	    
	}

	/**
	 * Maps each of the six test ids to a file: URI under the external reports folder. Any other id
	 * returns null, and a null id throws NullPointerException on equals.
	 */
	@Override
	public HealthTestResult getTestResult(String testID) throws DDFHealthException {
		if (testID.equals(HEALTH_TEST.CONSISTENCY.name())) {
			return new HealthTestResult(HealthTestResult.RESULT_TYPE.URL, new File(EXTERNAL_REPORTS_FOLDER + "Rules_04082011_154605.html").toURI().toString());
		} else if (testID.equals(HEALTH_TEST.DISK_SPACE.name())) {
			return new HealthTestResult(HealthTestResult.RESULT_TYPE.URL, new File(EXTERNAL_REPORTS_FOLDER + "diskSpace.html").toURI().toString());
		} else if (testID.equals(HEALTH_TEST.MEMORY.name())) {
			return new HealthTestResult(HealthTestResult.RESULT_TYPE.URL, new File(EXTERNAL_REPORTS_FOLDER + "memory.html").toURI().toString());
		} else if (testID.equals(HEALTH_TEST.COMMUNICATION.name())) {
			return new HealthTestResult(HealthTestResult.RESULT_TYPE.URL, new File(EXTERNAL_REPORTS_FOLDER + "end-points.html").toURI().toString());
		} else if (testID.equals(HEALTH_TEST.NETWORK.name())) {
			return new HealthTestResult(HealthTestResult.RESULT_TYPE.URL, new File(EXTERNAL_REPORTS_FOLDER + "network.html").toURI().toString());
		} else if (testID.equals(HEALTH_TEST.RESPONSE_TIME.name())) {
			return new HealthTestResult(HealthTestResult.RESULT_TYPE.URL, new File(EXTERNAL_REPORTS_FOLDER + "console.html").toURI().toString());
		} else {
			return null;
		}
	}
	

	/**
	 * This is the code source location of this class. The path is taken from the URI, so percent
	 * escapes such as "%20" are decoded.
	 */
	private static String obtainHomeDir() {
		// Location of the jar or class directory that this class was loaded from.
		URL url = ConsoleSimulator.class.getProtectionDomain().getCodeSource().getLocation();
		try {
			return url.toURI().getPath();
		} catch (URISyntaxException e) {
			// Used only when the URL is not a valid URI. getFile keeps escapes such as "%20",
			// unlike the decoded path above.
			return url.getFile();
		}
	}

	/**
	 * A step-wise run is one step, the test's name, whose execution runs the test as
	 * executeHealthTest does: its status and complete time are set on the test itself.
	 */
	@Override
	public ResolutionStep startExecuteHealthTest(HealthTest test) throws DDFHealthException {
		// Only the latest started test is kept, so two step-wise runs in progress at once share
		// this field.
		currentHealthTest = test;
		ResolutionStep step = new ResolutionStep(test.getId());
		step.setTitle(test.getName());
		step.setDetails(test.getDetails());
		return step;
	}

	@Override
	public void executeHealthStep(ResolutionStep step) throws DDFHealthException {
		// Needs startExecuteHealthTest first, because it runs the stored test with the same
		// three-second pause and stop-flag rules. The output is the status name, such as "ALERT".
		// Only ABORT becomes STEP_NOT_COMPLETED; ALERT and PASS both become
		// RESOLUTION_COMPLETE_OK.
		executeHealthTest(currentHealthTest);
		step.setOutput(currentHealthTest.getStatus().name());
		step.setStatus(currentHealthTest.getStatus() == HEALTH_STATUS.ABORT ? STATUS.STEP_NOT_COMPLETED : STATUS.RESOLUTION_COMPLETE_OK);
	}

	/**
	 * The run has no step after its one step.
	 */
	@Override
	public ResolutionStep getNextHealthStep(ResolutionStep step) throws DDFHealthException {
		return null;
	}

	/**
	 * The step has already set the status and complete time on the test.
	 */
	@Override
	public void setHealthTestResult(HealthTest test) throws DDFHealthException {
		
	}

}
