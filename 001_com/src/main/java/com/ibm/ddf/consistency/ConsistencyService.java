/*
 * Reads the rule and query definitions from the consistency folder into DDFCache and runs them,
 * turning the outcome into a DDFConsistencyResult. loadRules and loadQueries report failure by
 * logging and returning a nonzero error code instead of throwing, and the cache is replaced only
 * when parsing succeeds. executeRules works on the list it is given, sorting it in place by rule
 * id and disabling rules that fail the compatibility check or whose execution raises
 * InvokerException. executeQueries works on the cached query list, which loadQueries fills. Both
 * collect failures as ids in the result instead of stopping at the first one.
 */
package com.ibm.ddf.consistency;

import com.ibm.ddf.IEnvironment;
import com.ibm.ddf.consistency.compat.CompatibilityManager;
import com.ibm.ddf.consistency.compat.VersioningResult;
import com.ibm.ddf.consistency.query.QueryActionPlan;
import com.ibm.ddf.consistency.query.QueryParserException;
import com.ibm.ddf.consistency.query.QueryRecord;
import com.ibm.ddf.consistency.query.QueryRecordParser;
import com.ibm.ddf.consistency.rule.RuleParserException;
import com.ibm.ddf.consistency.rule.RuleRecord;
import com.ibm.ddf.consistency.rule.XMLRuleParser;
import com.ibm.ddf.invokers.IDSInvoker;
import com.ibm.ddf.invokers.InvokerException;
import com.ibm.ddf.utils.DDFCache;
import com.ibm.ddf.utils.DDFConstants;
import com.ibm.ddf.utils.DDFLogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is responsible for loading and executing rules and executing queries
 *
 */
public class ConsistencyService 
{
	private static final Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	
	/**
	 * loads rules from an xml file
	 */
	public static int loadRules()
	{
		FileInputStream fis = null;
		
		try 
		{
			// The rules file is rules.xml directly under DDF_CONSISTENCY_FOLDER, and the cached
			// rules are replaced only if the whole stream parses.
			fis = new FileInputStream( DDFConstants.DDF_CONSISTENCY_FOLDER + File.separator + "rules.xml" );
			DDFCache.setRules( XMLRuleParser.parseRules( fis ) );
		} 
		catch( FileNotFoundException e ) 
		{
			MYLOGGER.log( Level.SEVERE,	"*** Unable to load XML rules file for the Checker to use ***", e );
			DDFLogUtils.printAndLog( Level.SEVERE, DDFCache.getMri().getString("DDF1015") + DDFCache.getMri().getString("DDF514") );
			// A missing file and a parse failure both return ERROR_INV_RULE_XML, and only the
			// console message differs; the finally block still runs before returning.
			return DDFConstants.ERROR_INV_RULE_XML;
		} 
		catch( RuleParserException e ) 
		{
			MYLOGGER.log( Level.SEVERE, "*** A failure occurred while parsing XML rules ***", e );
			DDFLogUtils.printAndLog( Level.SEVERE, DDFCache.getMri().getString("DDF1017") + DDFCache.getMri().getString("DDF514") );
			return DDFConstants.ERROR_INV_RULE_XML;
		}
		finally
		{
			try
			{
				// fis stays null when opening failed, so there is nothing to close; a close
				// failure is only logged at FINEST and does not change the returned code.
				if( fis != null )
				{
					fis.close();
				}
			}
			catch( IOException e )
			{
				MYLOGGER.log( Level.FINEST, null, e );
			}
		}

		return 0;
	}
	
	/**
	 * loads the queries of query.properties, beside rules.xml
	 */
	public static int loadQueries()
	{
		// Files.newBufferedReader decodes as UTF-8, and try-with-resources closes the reader on
		// both success and failure; an unreadable file and an unparsable one both give
		// ERROR_INV_QUERY_PROPERTIES.
		try( BufferedReader reader = Files.newBufferedReader( Paths.get( DDFConstants.DDF_CONSISTENCY_FOLDER, DDFConstants.QUERY_PROPERTY_FILENAME_DEFAULT ) ) )
		{
			DDFCache.setQueries( QueryRecordParser.parseQueries( reader ) );
		}
		catch( IOException | QueryParserException e )
		{
			MYLOGGER.log( Level.SEVERE, "*** Unable to load the queries file for the Checker to use ***", e );
			DDFLogUtils.printAndLog( Level.SEVERE, MessageFormat.format( DDFCache.getMri().getString("DDF1002"), DDFConstants.QUERY_PROPERTY_FILENAME_DEFAULT ) + ' ' + DDFCache.getMri().getString("DDF514") );
			return DDFConstants.ERROR_INV_QUERY_PROPERTIES;
		}
		return 0;
	}
	
	/**
	 * Executes the given rules
	 */
	public static IDDFConsistencyResult executeRules( List<RuleRecord> rules )
	{
		//Adjust return code based on possible errors
		//Invoker error?
		boolean invokersNotInitialized = false;
		// Missing invokers are noted only when both the CLI and REST invokers are null, and the
		// rules still run; the flag only changes the exit status at the end.
		if( (DDFCache.getDSCLIInvoker() == null) && ( DDFCache.getDSRestInvoker() == null) )
		{
			invokersNotInitialized = true;
		}
		
		// The count is taken before the compatibility check, so it includes rules that are
		// disabled just below.
		DDFLogUtils.printAndLog( Level.INFO, MessageFormat.format( DDFCache.getMri().getString("DDF517"), getEnabledRulesSize( rules ) ) );
		
		// Sorts the given list in place, so later readers of the cached rules see rules in id
		// order.
		Collections.sort( rules, getRuleComparator() ); 
		
		List<String> failedRules = new ArrayList<String>();
		boolean isSuccess = true;
		for( RuleRecord rule : rules )
		{
			if ( !rule.isDisabled() )
			{
				//CHECK RULE
				VersioningResult result = CompatibilityManager.isRuleAllowed( rule );
				// A rejected rule is logged and disabled on the record itself, so it stays
				// disabled for later callers that check isDisabled. If there are messages, each is
				// appended after the DDF1026 heading followed by a space; otherwise the DDF1027
				// text and DDF514 are used.
				if ( !result.isAllowed() ) {
					StringBuffer str = new StringBuffer();
					if ( !result.getMessages().isEmpty() ) {
						str.append( MessageFormat.format( DDFCache.getMri().getString("DDF1026"), rule.getDisplayId() ) );
						for( String message : result.getMessages() ) {
							str.append( message ).append( ' ');
						}
					} else {
						str.append( MessageFormat.format( DDFCache.getMri().getString("DDF1027"), rule.getDisplayId() ) ).
						append( ' ' ).append( DDFCache.getMri().getString("DDF514") );
					}
					DDFLogUtils.printAndLog( Level.INFO, str.toString() );
					rule.setDisabled( true );
				}
				
				//and run if rule remains enabled
				try {
					// Checked again because the compatibility step above may have just disabled
					// the rule.
					if( !rule.isDisabled() )
					{
						DDFLogUtils.printAndLog( Level.INFO, MessageFormat.format( DDFCache.getMri().getString("DDF519"), rule.getDisplayId(), rule.getDescription() ) );
						// no invoker is passed in explicitly
						boolean ruleScanResult = rule.execute(null);
						// experimental rules never mark the run as failed
						if(!ruleScanResult && !rule.isExperimental()){
							isSuccess = false;
							failedRules.add(rule.getDisplayId());
						}
					}
				} catch( InvokerException e ) {
					DDFLogUtils.printAndLog( Level.SEVERE, MessageFormat.format( DDFCache.getMri().getString("DDF1019"), rule.getDisplayId() ) + ' ' + DDFCache.getMri().getString("DDF514") );
					rule.setDisabled( true );
				}
			}
		}
		
		// The exit status reflects only invoker availability: a run where every rule fails still
		// returns SUCCESS with isConsistent false, and a run with both invokers null returns
		// ERROR_INVOKERS even if every rule passed.
		int exitStatus = IDDFConsistencyResult.SUCCESS;
		if( invokersNotInitialized )
		{
			exitStatus = IDDFConsistencyResult.ERROR_INVOKERS;
		}
	
		DDFConsistencyResult result = new DDFConsistencyResult(exitStatus, isSuccess, failedRules);
		return result;
	}
	
	/**
	 * Executes queries
	 * 
	 */
	public static IDDFConsistencyResult executeQueries( IDSInvoker dsInvoker, IEnvironment env )
	{
		List<String> failedQueries = new ArrayList<String>();
		String msg = MessageFormat.format( DDFCache.getMri().getString("DDF518"), DDFCache.getQueries().size() );
		DDFLogUtils.printAndLog( Level.INFO, msg);
		
		// Sorts the cached list in place, so the cache itself ends up in query id order.
		Collections.sort( DDFCache.getQueries(), getQueryComparator() );
		for( QueryRecord query : DDFCache.getQueries() )
		{
			DDFLogUtils.printAndLog( Level.INFO, MessageFormat.format( DDFCache.getMri().getString("DDF520"), query.getID(), query.getDescription() ) );
			try
			{
				// An InvokerException from one query is logged and recorded, and the loop carries
				// on with the next query.
				QueryActionPlan.execute( query, dsInvoker );
			}
			catch( InvokerException e )
			{
				DDFLogUtils.printAndLog( Level.SEVERE, MessageFormat.format( DDFCache.getMri().getString("DDF1020"), query.getID() ) + ' ' + DDFCache.getMri().getString("DDF514") );
				failedQueries.add( String.valueOf( query.getID() ) );
			}
		}
		
		// If queries 3 and 7 fail, the result has ERROR_UKNOWN, isConsistent false and failed ids
		// "3" and "7"; with no queries at all, it is SUCCESS and true.
		int exitStatus = failedQueries.isEmpty() ? IDDFConsistencyResult.SUCCESS : IDDFConsistencyResult.ERROR_UKNOWN;
		return new DDFConsistencyResult( exitStatus, failedQueries.isEmpty(), failedQueries );
	}
	
	/**
	 * Returns query comparator (sort by QueryID)
	 * 
	 * @return {@code QueryComparator}
	 */
	private static Comparator<QueryRecord> getQueryComparator()
	{
		Comparator<QueryRecord> QueryComparator = new Comparator<QueryRecord>(){

			@Override
			public int compare( QueryRecord q1, QueryRecord q2 )
			{
				// Ids are compared numerically in ascending order, and equal ids compare as 0, so
				// Collections.sort, being stable, keeps them in their loaded order.
				if( q1.getID() > q2.getID() )
				{
					return 1;
				}
				else if( q1.getID() < q2.getID() )
				{
					return -1;
				}
				
				return 0;
			}
			
		};
		
		return QueryComparator;
	}
	
	/**
	 * @return number of enabled rules
	 */
	private static int getEnabledRulesSize( List<RuleRecord> rules )
	{
		// Counts the rules whose disabled flag is clear at the moment of the call.
		int count = 0;
		
		for( RuleRecord rule : rules )
		{
			if( !rule.isDisabled() )
			{
				count++;
			}
		}
		
		return count;
	}

	/**
	 * Returns rule comparator (sort by RuleID)
	 * 
	 * @return {@code RuleComparator}
	 */
	private static Comparator<RuleRecord> getRuleComparator()
	{
		Comparator<RuleRecord> RuleComparator = new Comparator<RuleRecord>(){
			@Override
			public int compare(RuleRecord r1, RuleRecord r2 ) {
				// Rule ids use the same ascending numeric order as query ids, and the boxed id
				// values are unboxed for each comparison.
				if ( r1.getId() > r2.getId() )
				{
					return 1;
				}
				else if ( r1.getId() < r2.getId() ) 
				{
					return -1;
				}
				
				return 0;
			}
		};
		return RuleComparator;
	}
	
}
