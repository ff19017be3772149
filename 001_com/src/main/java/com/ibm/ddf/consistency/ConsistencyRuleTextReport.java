/*
 * Builds a plain-text consistency report from the rules and results held in DDFCache, writes it to
 * a file named from the given prefix and folder, then saves invoker cache data to a second file
 * beside it. generateReport assembles everything in one buffer: a banner, environment lines, a
 * one-line summary for each enabled rule, and a detailed section that lists each error and warning
 * resource with its messages. Only the summary part goes to the general log. The report path is
 * kept in a static field that all instances share and that getLastReportFileName reads.
 */
package com.ibm.ddf.consistency;

import com.ibm.ddf.consistency.reports.ConsistencyReport;
import com.ibm.ddf.consistency.reports.MessageSeverity;
import com.ibm.ddf.consistency.reports.ReportException;
import com.ibm.ddf.consistency.reports.ReportFactory;
import com.ibm.ddf.consistency.reports.ReportUtilities;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.invokers.simulator.DDFInvokersCache;
import com.ibm.ddf.resource.ResourceInstance;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;
import com.ibm.ddf.utils.DDFUtilities;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ConsistencyRuleTextReport extends ConsistencyReport
{
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();

	private static String sLastReportFileName = null;

    @Override
    public synchronized String generateReport(String outputFilePrefix,
			String reportsFolder) throws ReportException
	{		
		// ReportUtilities joins the prefix, the _rules.txt suffix and the folder into one path.
		String reportFilePath = ReportUtilities.constructReportFilename( outputFilePrefix, "_rules.txt", reportsFolder );
		// The path is recorded before anything is written, so getLastReportFileName returns it
		// even if opening or writing the file then fails.
		setsLastReportFileName(reportFilePath);

		final String mNewLine = DDFConstants.NEW_LINE;
		
		String msgToConsole = MessageFormat.format( mri.getString( "DDF509" ), reportFilePath );
		DDFLogUtils.printAndLog( Level.INFO, msgToConsole );

        // The buffer starts at a fixed capacity and grows as text is appended, and the whole
        // report stays in memory until it is written at the end.
        StringBuffer textReport = new StringBuffer( 541 );

        textReport.append( "************************************************************************************************************************" ).append( mNewLine );
        textReport.append( mri.getString( "DDF502" ) ).append( mNewLine );
        textReport.append( mri.getString( "DDF513" ) + " " + mDateFormat.format( new Date() ) ).append( mNewLine );
        textReport.append( getSubHeaderTitle() ).append( mNewLine );
        textReport.append( mNewLine );
        textReport.append( mri.getString( "DDF16" ) ).append( mNewLine );
        textReport.append( "************************************************************************************************************************" ).append( mNewLine );

        textReport.append( mri.getString( "DDF504" ) ).append( ": " ).append( mri.getString( "DDF505" ) ).append( mNewLine );
        textReport.append( mri.getString( "DDF507" ) ).append( ": " ).append( DDFCache.getDirectorIPAddress() ).append( mNewLine );
        textReport.append( mri.getString( "DDF506" ) ).append( ": " ).append( DDFCache.getDirectorVersion() ).append( mNewLine );
        textReport.append( mri.getString( "DDF508" ) ).append( ": " ).append( DDFCache.getDDFVersion() ).append( mNewLine );
        // A plugin version of exactly "0.0" is shown as the DDF527 message instead of the number.
        String pluginVer = "0.0".equals( DDFCache.getDDFPluginVersion() ) ? mri.getString( "DDF527" ) : DDFCache.getDDFPluginVersion();
        textReport.append( mri.getString( "DDF526" ) ).append( ": " ).append( pluginVer ).append( mNewLine );
        textReport.append( mri.getString( "DDF512" ) ).append( ": " ).append( DDFCache.getReturnCode() ).append( mNewLine );
        textReport.append( "=======================================================================================================================" ).append( mNewLine );
        textReport.append( mNewLine );

        textReport.append( "*************************" ).append( mNewLine );
        textReport.append( mri.getString( "DDF4" ) ).append( mNewLine );
        textReport.append( "*************************" ).append( mNewLine );
        textReport.append( mNewLine );

        //Headers
        for( RuleRecord rule : DDFCache.getRules() )
        {
        	// Rules flagged as disabled are left out of both the summary and the detailed section.
        	if( rule.isDisabled() )
        	{
        		continue;
        	}
        	List<ResourceInstance> errResources = ReportFactory.getErrorResourcesForRule( rule );
        	List<ResourceInstance> warnResources = ReportFactory.getWarningResourcesForRule( rule );
        	
        	String mri_key = "DDF21";
        	// Experimental rules use a separate format key, and both keys take the display id as
        	// argument 0 and the description as argument 1.
        	if( rule.isExperimental() )
        	{
        		mri_key = "DDF21_EXPERIMENTAL";
        	}
        	// Each summary line is the rule heading followed directly by the DDF20 counts:
        	// resources scanned for this rule id, then the numbers of error and warning resources,
        	// for example 12 scanned, 2 with errors and 0 with warnings.
        	textReport.append( MessageFormat.format( mri.getString( mri_key ),
            		rule.getDisplayId(),
            		rule.getDescription() ) ).append(
            				MessageFormat.format( mri.getString( "DDF20" ),
            						ReportFactory.getTotalScannedResources( rule.getId().intValue() ),
            						errResources.size(),
            						warnResources.size() ) )
            				.append( mNewLine );
        }
        
        // At this point the buffer holds only the banner, environment lines and summary, so the
        // detailed results appended below never reach the log; trim drops the trailing newlines.
        MYLOGGER.info( "\n" + textReport.toString().trim() );
        
        //Detailed results
        textReport.append( mNewLine );
        textReport.append( "*************************" ).append( mNewLine );
        textReport.append( "Detailed results" ).append( mNewLine );
        textReport.append( "*************************" ).append( mNewLine );
        textReport.append( mNewLine );
        for( RuleRecord rule : DDFCache.getRules() )
        {
        	if( rule.isDisabled() )
        	{
        		continue;
        	}
        	List<ResourceInstance> errResources = ReportFactory.getErrorResourcesForRule( rule );
        	List<ResourceInstance> warnResources = ReportFactory.getWarningResourcesForRule( rule );
        	// The lists are fetched again from ReportFactory rather than reused from the first
        	// loop, and a rule with neither errors nor warnings gets no detailed block, though it
        	// still has a summary line.
        	if( errResources.isEmpty() && warnResources.isEmpty() )
        	{
        		continue;
        	}
        	
        	textReport.append( "=======================================================================================================================" ).append( mNewLine );
        	
        	String mri_key = "DDF21";
        	if( rule.isExperimental() )
        	{
        		mri_key = "DDF21_EXPERIMENTAL";
        	}
        	textReport.append( MessageFormat.format( mri.getString( mri_key ),
            		rule.getDisplayId(), rule.getDescription() ) )
            		.append( mNewLine );
        	
        	if( !errResources.isEmpty() )
        	{
	        	textReport.append( mri.getString( "DDF8" ) ).append( mNewLine );
	            textReport.append( "=================" ).append( mNewLine );
	            for( ResourceInstance resource : errResources )
	            {
	            	String resourceType = resource.getResourceType();
	            	// Error entries start with the DDF7 label and an identifier of the form
	            	// ruleId_resourceId, so rule 5 with resource 42 gives 5_42; warning entries
	            	// below have no such prefix.
	            	textReport.append( mri.getString( "DDF7" ) + " " + rule.getId() + "_" + resource.getResourceId())
	            				.append(" " + mri.getString( "DDF1500" ) + " " + resource.getResourceName() + " " + mri.getString( "DDF1501" ) + " " + resource.getResourceType() + " " + mri.getString( "DDF1504" ) + " " + resource.getResourceLayer().toString());

	            	// Only OperatingSystem and Server resources get an address, taken from the
	            	// first entry of the DDF_IPv4Address value cast to a String array; a null or
	            	// empty value adds nothing.
	            	if( resourceType.equals( "OperatingSystem" ) || resourceType.equals( "Server" ) ) {
	            		String[] ip = (String[]) DDFUtilities.getPropValue( resource, "DDF_IPv4Address" );
	            		if (ip != null && ip.length > 0) {
	            			textReport.append( " " + mri.getString( "DDF1503" ) + " " + ip[0] );
	   		           }
	                }
	              
	            	textReport.append( mNewLine );
	        		// Only messages of Error severity for this exact rule and resource pair are
	        		// listed under its entry.
	        		List<String> msgs = ReportFactory.getSeverityMessagesForResourceRule( rule, resource, MessageSeverity.Error );
	        		for( String msg : msgs )
	        		{
	        			textReport.append( msg );
	        			textReport.append( mNewLine );
	        		}
	        		textReport.append( "------------------------------------------------------------------------------------------------------------------------" ).append( mNewLine );
	            }
        	}
        	
        	if( !warnResources.isEmpty() )
        	{
	        	textReport.append( mri.getString( "DDF9" ) ).append( mNewLine );
	            textReport.append( "=================" ).append( mNewLine );
	            for( ResourceInstance resource : warnResources )
	            {
	            	String resourceType = resource.getResourceType();
	            	// Warning entries begin with a space and the resource name, without the rule
	            	// and resource identifier that error entries carry.
	            	textReport.append(" " + mri.getString( "DDF1500" ) + " " + resource.getResourceName() + " " + mri.getString( "DDF1501" ) + " " + resource.getResourceType() + " " + mri.getString( "DDF1504" ) + " " + resource.getResourceLayer().toString());
	            	
	            	if( resourceType.equals( "OperatingSystem" ) || resourceType.equals( "Server" ) ) {
	            		String[] ip = (String[]) DDFUtilities.getPropValue( resource, "DDF_IPv4Address" );
	            		if (ip != null && ip.length > 0) {
	            			textReport.append( " " + mri.getString( "DDF1503" ) + " " + ip[0] );
	   		           }
	                }
	              
            		textReport.append( mNewLine );
	            	
	        		// The same lookup as for errors, but filtered to Warning severity.
	        		List<String> msgs = ReportFactory.getSeverityMessagesForResourceRule( rule, resource, MessageSeverity.Warning );
	        		for( String msg : msgs )
	        		{
	        			textReport.append( msg );
	        			textReport.append( mNewLine );
	        		}
	        		textReport.append( "-----------------------------------------------------------------------------------------------------------------------" ).append( mNewLine );
	            }
        	}

        }
        
        PrintWriter out = null;
        try 
        {
          // PrintWriter keeps write errors to itself instead of throwing, so its error state is
          // checked after writing and a failure to open or write the file becomes a ReportException.
          out = new PrintWriter(new File(reportFilePath));
          out.print(textReport.toString());
          if( out.checkError() )
          {
        	  // The IOException carries only the path as its message and becomes the cause of the
        	  // ReportException.
        	  throw new ReportException( "*** Unable to write report file ***", new IOException( reportFilePath ) );
          }
          // The cache dump is written only after the text report was written without error, using
          // the same prefix and folder with the _cashdump.bin suffix.
          String cashDumpFilePath = ReportUtilities.constructReportFilename( outputFilePrefix, "_cashdump.bin", reportsFolder );
          DDFInvokersCache.getInstance().saveCashData( cashDumpFilePath );
        } 
        catch( FileNotFoundException e ) 
        {
			// Raised when the file cannot be opened for writing, for example when the reports
			// folder does not exist; the ReportException from the write check is not caught here
			// and passes straight out.
			throw new ReportException( "*** Unable to find report file path ***", e );
		} 
        finally 
        {
          // The writer is closed on every path, including when a ReportException is thrown, and it
          // is null only if its constructor failed.
          if(out != null)
          {
        	  out.close();
          }
        }
		
		// The same path that was stored in the static field is returned to the caller.
		return reportFilePath;
	}
	
	/**
	 * The line under the report title; the log-collector report gives its own.
	 */
	protected String getSubHeaderTitle()
	{
		return mri.getString( "DDF500" );
	}

	/**
	 * Null until the first generateReport call, and one value is shared by every instance; the
	 * static synchronized accessors lock the class object, not the instance lock that
	 * generateReport holds.
	 */
	public synchronized static String getLastReportFileName()
	{
		return sLastReportFileName;
	}

	/**
	 * Overwrites the single shared value, and any caller may set it, including to null.
	 */
	public synchronized static void setsLastReportFileName(String sLastReportFileName)
	{
		ConsistencyRuleTextReport.sLastReportFileName = sLastReportFileName;
	}
}
