/*
 * Regression test base that runs the command-line tool with consistency and simulated-read options
 * on a dump file, then compares the latest generated report with a stored reference from the
 * result summary onward. Subclasses must call init with both paths before running the test.
 */
package test.ddf.simulation;

import com.ibm.ddf.DDFCLI;
import com.ibm.ddf.consistency.ConsistencyRuleTextReport;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import junit.framework.Assert;
import junit.framework.TestCase;

public abstract  class ConsistancySimulatedSystemTest extends TestCase{
	
	private String coreDumpFilename;
	private String referencedReportFilename; 
	
	
	public void init( String referencedReportFilename, 
			 		  String coreDumpFilename    ){
		this.referencedReportFilename = referencedReportFilename;
		this.coreDumpFilename = coreDumpFilename;
	}
	
	/**
	 * Slot 2 stays null until each run writes the dump path into it; being static, the array is
	 * shared by all subclasses.
	 */
	protected static String[] executionParams = {"-consistency", "-simread", null};
	protected static final String STRING_STARTING_COMPARISON = "Result summary";

	public void testDDFConsitency() throws Exception {
		
		executionParams[2]= coreDumpFilename;
		//we execute the cosistent check
		DDFCLI.main(executionParams);
		
		//now we compare the report
		String reportFilename = ConsistencyRuleTextReport.getLastReportFileName();
		
		String currentReport = readFile(reportFilename);
		String reportToCompareTo = readFile(referencedReportFilename);
		
		currentReport  = trimHeader(currentReport);
		
		reportToCompareTo = trimHeader(reportToCompareTo);
		
		Assert.assertEquals(currentReport, reportToCompareTo);
				
	}
	
	public String readFile(String filename) throws IOException{

        File  f = new File(filename);
        FileReader rd = new FileReader(f);
        char[] buf = new char[(int) f.length()];
        rd.read(buf);
        rd.close();
        return new String(buf);
	}
	
	// Drops everything before the result summary, so report headers are not compared
	public String trimHeader(String str){			
		// If the marker is missing, indexOf gives -1 and substring throws
		// StringIndexOutOfBoundsException.
		return str.substring(str.indexOf(STRING_STARTING_COMPARISON));
	}
}
