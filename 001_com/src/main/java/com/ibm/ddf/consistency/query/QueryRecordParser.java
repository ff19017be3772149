/*
 * Reads query definitions from a text stream and turns each three-line block into a QueryRecord. A
 * block starts at a line beginning with "Description". The next two lines supply the resource type
 * and the query string, and each of the three lines must have the form key := value. Lines outside
 * blocks are skipped. A malformed block is logged and parsing goes on, while only a read failure
 * ends the call with an exception.
 */
package com.ibm.ddf.consistency.query;

import com.ibm.ddf.utils.DDFLogUtils;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * This class is the parser for selection queries
 *
 */

public class QueryRecordParser {
	private final static Logger MYLOGGER = DDFLogUtils.getGeneralLogger();
	
	public static List<QueryRecord> parseQueries(BufferedReader pReader) throws QueryParserException {
		List<QueryRecord> queries = new ArrayList<QueryRecord>();
		int queryNumber = 0;
		String line;
		try {
			while ((line = pReader.readLine()) != null) {
				try {
					line = line.trim();
					if (line.startsWith("Description")) {
						// Exactly two parts are required, so a value that contains ":=" again
						// fails, and so does an empty value ("Description :=" splits into one
						// token because split drops trailing empty strings).
						String[] tokens = line.split(":=");
						if (tokens.length != 2) {
							throw new QueryParserException("*** Error in parsing line: " + line + " ***");
						}
						String desc = tokens[1];
						desc = desc.trim();
	
						// The next two lines are taken by position and their keys are never
						// checked, so the input must list resource type before query.
						line = pReader.readLine();
						if (line == null) {
							throw new QueryParserException("*** Encountered empty line while parsing query ***");
						}
						line = line.trim();
						tokens = line.split(":=");
						if (tokens.length != 2) {
							throw new QueryParserException("*** Error in parsing line: " + line + " ***");
						}
						String resourceType = tokens[1];
						resourceType = resourceType.trim();
	
						line = pReader.readLine();
						if (line == null) {
							throw new QueryParserException("*** Encountered empty line while parsing query ***");
						}
						line = line.trim();
						tokens = line.split(":=");
						if (tokens.length != 2) {
							throw new QueryParserException("*** Error in parsing line: " + line + " ***");
						}
						String queryStr = tokens[1];
						queryStr = queryStr.trim();
	
						// The number is incremented only when a block parses fully, so records are
						// numbered 1, 2, 3 with no gaps left by skipped blocks.
						QueryRecord query = new QueryRecord(resourceType, ++queryNumber, desc, queryStr);
						queries.add(query);
					}
				} catch (QueryParserException e) {
					// Lines the bad block already consumed are not re-read; the scan resumes with
					// the line after the one that failed.
					MYLOGGER.log(Level.SEVERE, "*** Error in parsing query ***", e);
				}
			}
		} catch (IOException e) {
			throw new QueryParserException("*** Error occurred when reading from BufferedReader ***", e);
		}
		return queries;
	}
}
