/*
 * Reads a directory of java.util.logging-style log files, either plain text with a header line and
 * a footer marker per record or XML with one record element per entry, and builds a log tree of
 * threads, parsed events and leftover records, then writes an HTML and XML report. The constructor
 * parses the LDR spec with the plugin's predicates and functions and reads tuning properties.
 * process() runs one FileScanner per file on a thread pool; each calls scan or scanXML, which pass
 * every record through recordScanned and parseRecord into a per-file LogFile. The files are then
 * sorted, checked for overlap, merged, grouped by thread, parsed into events and passed through
 * tree visitors, and LDR computes relations over all entity pairs. report() reads the log,
 * records, gaps and logFiles left by process(), so it must run after it.
 */
package norvovan;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.SortedSet;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import norvovan.base.CollectRecordsAndEventsVisitor;
import norvovan.base.CollectRecordsVisitor;
import norvovan.base.Entity;
import norvovan.base.Event;
import norvovan.base.Log;
import norvovan.base.LogToTimeLineVisitor;
import norvovan.base.Pair;
import norvovan.base.Parser;
import norvovan.base.Record;
import norvovan.base.Relation;
import norvovan.base.Thread;
import norvovan.ldr.LDR;
import norvovan.utils.Utils;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class NorvoVan {

	/**
	 * Keys read by the constructor; a key that is absent keeps the field default shown below.
	 */
	public static final String GAP_THRESHOLD_PROPERTY = "gap-threshold";
	public static final String TIMEZONE_PROPERTY = "time-zone";
	public static final String WORKER_THREADS_PROPERTY = "worker-threads";

	public static final String RELAXED_RECORD_HEADER_PROPERTY = "relaxed-record-header";
	public static final String INCLUDE_EXCEPTIONS_IN_RECORDS_PROPERTY = "include-exceptions-in-records";
	public static final String READ_AHEAD_LIMIT_PROPERTY = "read-ahead-limit";
	public static final String ASSUME_CONSISTENT_FILES_PROPERTY = "assume-consistent-files";
	public static final String FAST_TIME_FILTER_MINIMUM_FILE_SIZE_PROPERTY = "fast-time-filter-minimum-file-size";
	public static final String FAST_TIME_FILTER_SEARCH_LIMIT_PROPERTY = "fast-time-filter-search-limit";
	public static final String DUMP_PATTERN_TIMES_PROPERTY = "dump-pattern-times";
	public static final String DUMP_LDR_ATTRIBUTES_PROPERTY = "dump-ldr-attributes";

	/**
	 * Groups: 1 is the whole timestamp, 2 to 8 are year, month, day, hour, minute, second and
	 * millisecond, 9 is a java.util.logging level name and 10 is the rest of the line, which scan
	 * then checks for the footer.
	 */
	private static Pattern logRecordStrictHeaderPattern = Pattern
			.compile("((\\d{4})/(\\d{2})/(\\d{2}) (\\d{2}):(\\d{2}):(\\d{2})\\.(\\d{3})) (SEVERE|WARNING|INFO|CONFIG|FINE|FINER|FINEST) (.*)");
	/**
	 * The leading ".*" lets any prefix come before the timestamp while keeping the group numbers
	 * of the strict pattern, because it adds no group.
	 */
	private static Pattern logRecordRelaxedHeaderPattern = Pattern.compile(".*" + logRecordStrictHeaderPattern.pattern());
	/**
	 * Set by the constructor and read by scan, scanException and fileInTimeScope, so every scan
	 * runs with the choice made at construction.
	 */
	private static Pattern logRecordHeaderPattern = null;

	/**
	 * Group 1 is body text before the marker, which may be empty, and groups 2, 3 and 4 are
	 * method, thread and logger name; because group 1 is greedy, the last " ::class.method=" on
	 * the line is the one used.
	 */
	private static Pattern logRecordFooterPattern = Pattern
			.compile("(.*) ::class.method=(\\p{Print}+) ::thread=([\\p{Print}]+) ::loggername=([\\p{Print}]+)");

	/**
	 * These three shapes mark a block as a stack trace in scanException: an indented "at" frame, a
	 * "Caused by:" line and an indented "... N more" line.
	 */
	private static Pattern logRecordExceptionStackPattern = Pattern.compile("\\tat .*");
	private static Pattern logRecordExceptionCausedByPattern = Pattern.compile("Caused by: .*");
	private static Pattern logRecordExceptionEllipsisPattern = Pattern.compile("\\t... \\d+ more");

	/**
	 * Thrown by scanException when the lines after a footer do not form an exception block; scan
	 * catches it and only logs a warning, so the record is still parsed without extra lines.
	 */
	private class NotAnExceptionException extends Exception {
		private static final long serialVersionUID = 1L;

		public NotAnExceptionException(final String message) {
			super(message);
		}
	}

	private Logger logger = Logger.getLogger("norvovan");

	/**
	 * Candidate record types in plugin order; parseRecord takes the first one that matches.
	 */
	private List<Record> recordTypes;
	private Parser parser;
	/**
	 * Logger names declared in the LDR spec; records from any other logger are dropped in
	 * parseRecord.
	 */
	private Set<String> loggers;
	private LDR ldr;
	private Log log;

	/**
	 * Filled by process() after scanning, then sorted by earliest timestamp; its index i names the
	 * report page file_i.html.
	 */
	private List<LogFile> logFiles = new LinkedList<LogFile>();
	/**
	 * Set by process() to the earliest timestamp of the first file after sorting.
	 */
	private Long baseTimestamp = null;

	/**
	 * All filtered and matched records of all files, in file order and then scan order within each
	 * file.
	 */
	protected List<Record> records = new LinkedList<Record>();
	/**
	 * Gaps both inside files and between consecutive files, in time order as long as files are
	 * merged in sorted order.
	 */
	protected List<Gap> gaps = new LinkedList<Gap>();

	/**
	 * Milliseconds; a jump between consecutive timestamps larger than this becomes a Gap, so with
	 * 1000 a step from 5000 to 6500 is a gap and a step to 5900 is not.
	 */
	private long threshold = 1000;
	/**
	 * Time zone ID for reading text timestamps; null uses the JVM default zone.
	 */
	private String timezone = null;
	private int workerThreadsNumber = 1;
	private boolean relaxedRecordHeader = false;
	private boolean includeExceptionsInRecords = false;
	/**
	 * Passed to BufferedReader.mark in scanException; reading more characters than this before a
	 * reset makes the reset fail with an IOException.
	 */
	private int readAheadLimit = 10000;
	/**
	 * When true, files are assumed to hold records in time order, which enables fileInTimeScope
	 * and the early stop once a record is past the upper time bound.
	 */
	private boolean assumeConsistentFiles = false;
	/**
	 * Files shorter than this many bytes always get a full scan instead of the head and tail check
	 * in fileInTimeScope.
	 */
	private long fastTimeFilterMinimumFileSize = 1000000;
	/**
	 * How far fileInTimeScope reads at the start and at the end of a file, counted as characters
	 * of line text without line terminators.
	 */
	private long fastTimeFilterSearchLimit = 10000;
	private boolean dumpPatternTimes = false;
	private boolean dumpLDRAttributes = false;

	/**
	 * Properties may be null, which keeps every default. A malformed number makes parseLong or
	 * parseInt throw NumberFormatException out of the constructor, while boolean keys read as
	 * false for any text other than "true" in any case.
	 */
	public NorvoVan(final Plugin plugin, final InputStream ldrSpec,
			final Properties properties) throws Exception {
		this.ldr = LDR.parse(ldrSpec, plugin.getPredicates(),
				plugin.getFunctions());
		this.recordTypes = plugin.getRecordTypes();
		this.parser = plugin.getParser();
		this.loggers = this.ldr.getLoggerDeclarations();

		if (properties != null) {
			final String gapThresholdProperty = properties.getProperty(GAP_THRESHOLD_PROPERTY);
			if (gapThresholdProperty != null) {
				this.threshold = Long.parseLong(gapThresholdProperty);
			}
			final String timezoneProperty = properties.getProperty(TIMEZONE_PROPERTY);
			if (timezoneProperty != null) {
				this.timezone = timezoneProperty;
			}
			final String workerThreadsProperty = properties.getProperty(WORKER_THREADS_PROPERTY);
			if (workerThreadsProperty != null) {
				this.workerThreadsNumber = Integer
						.parseInt(workerThreadsProperty);
				// Executors.newFixedThreadPool needs at least one thread, so zero or a negative
				// value is rejected here rather than failing later in process().
				if (this.workerThreadsNumber < 1) {
					throw new Exception("invalid worker threads number "
							+ this.workerThreadsNumber);
				}
			}
			final String relaxedRecordHeaderProperty = properties.getProperty(RELAXED_RECORD_HEADER_PROPERTY);
			if (relaxedRecordHeaderProperty != null) {
				this.relaxedRecordHeader = Boolean.parseBoolean(relaxedRecordHeaderProperty);
			}
			final String includeExceptionsInRecordsProperty = properties.getProperty(INCLUDE_EXCEPTIONS_IN_RECORDS_PROPERTY);
			if (includeExceptionsInRecordsProperty != null) {
				this.includeExceptionsInRecords = Boolean.parseBoolean(includeExceptionsInRecordsProperty);
			}
			final String readAheadLimitProperty = properties.getProperty(READ_AHEAD_LIMIT_PROPERTY);
			if (readAheadLimitProperty != null) {
				this.readAheadLimit = Integer.parseInt(readAheadLimitProperty);
				// Zero or less is rejected, so a mark in scanException always covers at least one
				// character.
				if (this.readAheadLimit < 1) {
					throw new Exception("invalid read ahead limit "
							+ this.readAheadLimit);
				}
			}
			final String assumeConsistentFilesProperty = properties.getProperty(ASSUME_CONSISTENT_FILES_PROPERTY);
			if (assumeConsistentFilesProperty != null) {
				this.assumeConsistentFiles = Boolean.parseBoolean(assumeConsistentFilesProperty);
			}
			final String fastTimeFilterMinimumFileSizeProperty = properties.getProperty(FAST_TIME_FILTER_MINIMUM_FILE_SIZE_PROPERTY);
			if (fastTimeFilterMinimumFileSizeProperty != null) {
				this.fastTimeFilterMinimumFileSize = Long.parseLong(fastTimeFilterMinimumFileSizeProperty);
			}
			final String fastRecordSearchLimitProperty = properties.getProperty(FAST_TIME_FILTER_SEARCH_LIMIT_PROPERTY);
			if (fastRecordSearchLimitProperty != null) {
				this.fastTimeFilterSearchLimit = Long.parseLong(fastRecordSearchLimitProperty);
			}
			final String dumpPatternTimesProperty = properties.getProperty(DUMP_PATTERN_TIMES_PROPERTY);
			if (dumpPatternTimesProperty != null) {
				this.dumpPatternTimes = Boolean.parseBoolean(dumpPatternTimesProperty);
			}
			final String dumpLDRAttributesProperty = properties.getProperty(DUMP_LDR_ATTRIBUTES_PROPERTY);
			if (dumpLDRAttributesProperty != null) {
				this.dumpLDRAttributes = Boolean.parseBoolean(dumpLDRAttributesProperty);
			}
		}

		// The summary is only built when FINE is enabled, so the formatting costs nothing
		// otherwise.
		if (this.logger.isLoggable(Level.FINE)) {
			final StringBuffer sb = new StringBuffer();
			sb.append("Configuration:\n");
			sb.append(String.format("- gap threshold: %d msec\n", this.threshold));
			sb.append(String.format("- time-zone: %s\n", this.timezone != null ? this.timezone : "N/A"));
			sb.append(String.format("- worker threads: %d\n", this.workerThreadsNumber));
			sb.append(String.format("- relaxed record header: %s\n", this.relaxedRecordHeader ? "yes" : "no"));
			sb.append(String.format("- assume consistent files: %s\n", this.assumeConsistentFiles ? "yes" : "no"));
			sb.append(String.format(
					"- fast time filter minimum file size: %d bytes\n",
					this.fastTimeFilterMinimumFileSize));
			sb.append(String.format(
					"- fast time filter search limit: %d bytes\n",
					this.fastTimeFilterSearchLimit));
			sb.append(String.format("- dump pattern times: %s\n", this.dumpPatternTimes ? "yes" : "no"));
			sb.append(String.format("- dump LDR attributes: %s\n", this.dumpLDRAttributes ? "yes" : "no"));
			this.logger.fine(sb.toString());
		}

		// The header pattern is static, so the most recently constructed NorvoVan selects strict
		// or relaxed matching for every instance.
		if (this.relaxedRecordHeader) {
			logRecordHeaderPattern = logRecordRelaxedHeaderPattern;
		} else {
			logRecordHeaderPattern = logRecordStrictHeaderPattern;
		}
	}

	/**
	 * Bounds are inclusive milliseconds and null means unbounded. Returns null when no file yields
	 * any scanned record; otherwise returns the new Log, which report() then uses.
	 */
	public Log process(final File directory, final FilenameFilter filenameFilter,
			final Long fromTimestamp, final Long toTimestamp) throws Exception {
		if (!directory.isDirectory()) {
			throw new Exception(directory.getCanonicalPath()
					+ " is not a directory");
		}

		this.log = new Log();

		this.logger.info("Scanning files ...");
		final long startScanTime = System.currentTimeMillis();
		// One task per file; the pool size is the worker-threads property.
		final ExecutorService threadPool = Executors.newFixedThreadPool(this.workerThreadsNumber);
		final LinkedList<Future<LogFile>> futureLogFiles = new LinkedList<Future<LogFile>>();
		// Each file is scanned independently; FileScanner returns null for a file that fails or
		// has no records, which the next loop drops.
		for (final File file : directory.listFiles(filenameFilter)) {
			final FileScanner fileScanner = new FileScanner(file, fromTimestamp, toTimestamp);
			futureLogFiles.add(threadPool.submit(fileScanner));
		}
		// Results are gathered in submission order, which is directory listing order and not time
		// order; sorting comes later.
		for (final Future<LogFile> futureLogFile : futureLogFiles) {
			final LogFile logFile = futureLogFile.get();
			if (logFile != null) {
				this.logFiles.add(logFile);
			}
		}
		final long scanTime = System.currentTimeMillis() - startScanTime;
		this.logger.info(String.format("Scan complete in %d.%03d seconds", scanTime / 1000, scanTime % 1000));
		// All futures have completed by now, so shutdown only releases the idle workers.
		threadPool.shutdown();

		if (this.logFiles.isEmpty()) {
			this.logger.warning("None of the files contained any records. quitting.");
			return null;
		}

		this.logger.info("Sorting logs ...");
		// Every file here has at least one scanned record, so its earliest and latest timestamps
		// are set, as LogFileComparator's unboxing needs.
		Collections.sort(this.logFiles, new LogFileComparator());

		if (this.logger.isLoggable(Level.FINER)) {
			final StringBuffer sb = new StringBuffer();
			sb.append("Time line:\n");
			for (final LogFile logFile : this.logFiles) {
				sb.append(String.format("%s, %d records (%d relevant), %d - %d\n",
						logFile.name, logFile.scannedRecords, logFile.records
								.size(), logFile.earliestTimestamp,
						logFile.latestTimestamp));
			}
			this.logger.finer(sb.toString());
		}

		this.logger.info("Verifying timeline consistency ...");
		// Walks files in start order. A file that ends before the previous file ended aborts the
		// run; for example previous ending at 500 and this one spanning 200 to 400 throws. A
		// partial overlap such as 100 to 500 then 300 to 600 passes and adds no gap, since 300 -
		// 500 is negative.
		Long latestTimestamp = null;
		for (final LogFile logFile : this.logFiles) {
			if (latestTimestamp != null) {
				if (latestTimestamp > logFile.latestTimestamp) {
					throw new Exception("overlapping log files");
				}
				// Between-file gap example with threshold 1000: previous file ends at 5000 and
				// this one starts at 7000, so 2000 > 1000 gives Gap [5000, 7000], added before
				// this file's own gaps.
				if (logFile.earliestTimestamp - latestTimestamp > this.threshold) {
					this.gaps.add(new Gap(latestTimestamp, logFile.earliestTimestamp));
				}
			}
			latestTimestamp = logFile.latestTimestamp;
			this.records.addAll(logFile.records);
			this.gaps.addAll(logFile.gaps);
		}
		this.baseTimestamp = this.logFiles.get(0).earliestTimestamp;

		// Numbers records that share a timestamp in list order; timestamps 10, 10, 12, 10 get
		// ordinals 0, 1, 0, 2.
		final Map<Long, Integer> timestamp2NextOrdinal = new TreeMap<Long, Integer>();
		for (final Record record : this.records) {
			final Long timestamp = record.getTimestamp();
			Integer ordinal = timestamp2NextOrdinal.get(timestamp);
			if (ordinal == null) {
				ordinal = 0;
			} else {
				ordinal++;
			}
			record.setOrdinal(ordinal);
			timestamp2NextOrdinal.put(timestamp, ordinal);
		}

		this.logger.info("Aggregating by thread ...");
		// The TreeMap keys threads by name, so threads are parsed and added to the log in name
		// order, each keeping record order.
		final Map<String, List<Record>> thread2Records = aggregateRecordsByThread(this.records);

		this.logger.info("Parsing ...");
		for (final Map.Entry<String, List<Record>> entry : thread2Records.entrySet()) {
			final List<Record> records = entry.getValue();
			// This is norvovan.base.Thread, a node of the log tree, not java.lang.Thread.
			final Thread thread = new Thread(entry.getKey());
			// A parse failure is logged and the thread keeps no events, so all its records become
			// orphans below.
			try {
				final List<Event> events = this.parser.parse(records);
				thread.getEntities().addAll(events);
			} catch (final Exception e) {
				this.logger.warning("Failed to parse thread " + entry.getKey()
						+ " (" + e.getMessage() + ")");
			}

			// Records reached through the parsed events are removed from the thread's list; what
			// is left are orphans, which are appended after the events so every record of the
			// thread appears in the tree.
			final CollectRecordsVisitor collectRecordsVisitor = new CollectRecordsVisitor();
			collectRecordsVisitor.visit(thread);
			final SortedSet<Record> parsedRecords = collectRecordsVisitor
					.getRecords();
			records.removeAll(parsedRecords);
			this.logger
					.fine(String.format("Parsed thread %s (%d events, %d orphan records)",
							entry.getKey(), thread.getEntities().size(),
							records.size()));
			thread.getEntities().addAll(records);
			this.log.addThread(thread);
		}

		this.logger.info("Processing log tree ...");

		// The tree visitors run in this fixed order, the first one on the log and the next ones
		// through accept.
		final SetParentVisitor setParentVisitor = new SetParentVisitor();
		setParentVisitor.visit(this.log);

		final ComputeEventTimesVisitor computeEventTimesVisitor = new ComputeEventTimesVisitor();
		this.log.accept(computeEventTimesVisitor);

		final SetURIVisitor setURIVisitor = new SetURIVisitor();
		// Records in this.records get the URI visitor directly as well as through the log tree.
		for (final Record record : this.records) {
			record.accept(setURIVisitor);
		}
		this.log.accept(setURIVisitor);

		final GenerateBuiltinAttributesVisitor generateBuiltinAttributesVisitor = new GenerateBuiltinAttributesVisitor();
		this.log.accept(generateBuiltinAttributesVisitor);

		this.logger.info("Computing relations ...");
		final CollectRecordsAndEventsVisitor collectRecordsAndEventsVisitor = new CollectRecordsAndEventsVisitor();
		this.log.accept(collectRecordsAndEventsVisitor);
		final List<Entity> recordsAndEvents = collectRecordsAndEventsVisitor
				.getEntities();

		// Every ordered pair of records and events, including each entity paired with itself, so n
		// entities give up to n squared pairs; 1000 entities give 1,000,000 pairs. The TreeSet
		// drops pairs its ordering sees as equal.
		final Set<Pair> universe = new TreeSet<Pair>();
		for (final Entity a : recordsAndEvents) {
			for (final Entity b : recordsAndEvents) {
				universe.add(new Pair(a, b));
			}
		}

		// LDR evaluates its relations over these pairs; the result is stored on the log before
		// SetRelationsVisitor walks it.
		this.log.addRelations(this.ldr.compute(universe));

		final SetRelationsVisitor setRelationsVisitor = new SetRelationsVisitor();
		setRelationsVisitor.visit(this.log);

		this.logger.info("Done");
		return this.log;
	}

	/**
	 * Must follow process(). Writes norvovan.xml, index.html and one file_N.html per scanned file
	 * into a norvovan subdirectory. An XML failure aborts the whole report.
	 */
	public void report(final File directory) throws Exception {
		if (!directory.isDirectory()) {
			throw new Exception(directory.getCanonicalPath()
					+ " is not a directory");
		}

		File reportDirectory = null;
		// File(parent, child) treats the leading slash as a path inside directory; mkdir's result
		// is ignored, so an existing report directory is reused and its files are overwritten.
		reportDirectory = new File(directory, "/norvovan");
		reportDirectory.mkdir();
		this.logger.info("Generating report at "
				+ reportDirectory.getCanonicalPath());

		Document document;
		try {
			final LogToXMLVisitor toXMLElementVisitor = new LogToXMLVisitor();
			toXMLElementVisitor.visit(this.log);
			document = toXMLElementVisitor.getDocument();
		} catch (final Exception e) {
			this.logger.severe("Failed to produce XML (" + e.getMessage() + ")");
			return;
		}

		try {
			final File file = new File(reportDirectory.getCanonicalPath()
					+ "/norvovan.xml");
			Utils.document2File(document, file);
		} catch (final Exception e) {
			this.logger.severe("Failed to dump XML (" + e.getMessage() + ")");
			return;
		}

		// The ignore patterns are static and shared, so they are cleared each time; unless LDR
		// attributes are requested, attributes whose names start with "ldr." are hidden.
		LogToTimeLineVisitor.clearAttributeIgnorePatterns();
		if (this.dumpLDRAttributes == false) {
			LogToTimeLineVisitor.addAttributeIgnorePattern("ldr\\..*");
		}
		// The visitor gets the log tree first and then each record in this.records directly.
		final LogToFilesVisitor logToFilesVisitor = new LogToFilesVisitor(reportDirectory);
		this.log.accept(logToFilesVisitor);
		for (final Record record : this.records) {
			record.accept(logToFilesVisitor);
		}

		// The whole index page is built in memory and written at once below.
		final StringBuffer report = new StringBuffer();
		report.append("<HTML>");
		report.append("<HEAD>");
		report.append(String.format("<TITLE>NorvoVan report for %s</TITLE>",
				escapeHtml(directory.getName())));
		report.append("</HEAD>");
		report.append("<BODY>");
		report.append("<style type=\"text/css\">table {border-collapse:collapse}caption {font-size: x-large; text-align: left}td {padding:3px}th.vertical {background-color:lightgray}td.number {text-align: right}td.text {text-align: center}th.horizontal {text-align: left}</style>");
		report.append("<h1>Log Digger Report</h1>");

		report.append(String.format("<h2>Scanned files at %s</h2>", escapeHtml(directory
				.getCanonicalFile())));
		report.append("<ul>");
		// Link i points to file_i.html, which the loop at the end writes from the same sorted
		// list, so names and pages stay in step.
		for (int i = 0; i < this.logFiles.size(); i++) {
			report.append(String.format(
					"<li><a href=\"file_%d.html\">%s</a></li>", i,
					escapeHtml(this.logFiles.get(i).name)));
		}
		report.append("</ul>");

		report.append("<h2>Analysis</h2>");

		report.append(String.format(
				"<p><a href=\"%s\">Full breakdown</a></p>", this.log.getURI()));

		for (final Thread thread : this.log.getThreads()) {
			report.append("<p>");
			dumpThread(thread, report);
		}

		for (final Relation relation : this.log.getRelations().values()) {
			report.append("<p>");
			relation.toHTML(report);
		}

		report.append("<h2>Records</h2>");
		// The index lists all records merged with all gaps, within and between files.
		dumpRecords(this.records, this.gaps, report);

		report.append("</BODY>");
		report.append("</HTML>");

		final File reportFile = new File(reportDirectory, "index.html");
		// FileWriter writes with the platform default charset.
		final FileWriter fileWriter = new FileWriter(reportFile);
		try {
			fileWriter.write(report.toString());
		} finally {
			fileWriter.close();
		}

		// One page per scanned file, named by its position in the sorted list.
		for (int i = 0; i < this.logFiles.size(); i++) {
			final LogFile logFile = this.logFiles.get(i);
			final StringBuffer logFileDump = new StringBuffer();
			dumpLogFile(logFile, logFileDump);
			final FileWriter logFileFileWriter = new FileWriter(new File(reportDirectory, String.format("file_%d.html", i)));
			try {
				logFileFileWriter.write(logFileDump.toString());
			} finally {
				logFileFileWriter.close();
			}
		}
		this.logger.info("Done");
	}

	/**
	 * String.valueOf turns null into "null". The five HTML special characters are replaced, so
	 * "a<b&c" becomes "a&lt;b&amp;c".
	 */
	private static String escapeHtml(final Object value) {
		final String text = String.valueOf(value);
		final StringBuilder sb = new StringBuilder(text.length());
		for (int i = 0; i < text.length(); i++) {
			final char c = text.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * A per-file page: a table of the file's time span and counts, then only that file's records
	 * and gaps.
	 */
	private void dumpLogFile(final LogFile logFile, final StringBuffer report) {
		report.append(String.format("<h3>%s</h3>", escapeHtml(logFile.name)));
		report.append("<style type=\"text/css\">table.meta {font-size: large}td {padding:3px}</style>");
		report.append("<table class=\"meta\" cellpadding=\"10\">");
		report.append(String.format(
				"<tr><th class=\"horizontal\">Earliest timestamp:</th><td class=\"number\">%s</td></tr>", 
				Utils.formatTimestamp(logFile.earliestTimestamp)));
		report.append(String.format(
				"<tr><th class=\"horizontal\">Latest timestamp:</th><td class=\"number\">%s</td></tr>", 
				Utils.formatTimestamp(logFile.latestTimestamp)));
		report.append(String.format(
				"<tr><th class=\"horizontal\">Scanned records:</th><td class=\"number\">%d</td></tr>", 
				logFile.scannedRecords));
		report.append(String.format(
				"<tr><th class=\"horizontal\">Relevant records:</th><td class=\"number\">%d</td></tr>", 
				logFile.records.size()));
		report.append("</table>");
		dumpRecords(logFile.records, logFile.gaps, report);
	}

	/**
	 * Only Event entities are listed; orphan records in the same thread are skipped here.
	 */
	private void dumpThread(final Thread thread, final StringBuffer report) {
		/* events */
		report.append("<table cellpadding=\"10\" border=\"1\">");
		report.append(String.format("<caption>Thread %s</caption>", escapeHtml(thread.getName())));
		report.append("<tr><th class=\"vertical\">Start timestamp</th><th class=\"vertical\">End timestamp</th><th class=\"vertical\">Indication</th><th class=\"vertical\">Symbol</th></tr>");
		for (final Entity entity : thread.getEntities()) {
			if (entity instanceof Event) {
				final Event event = (Event)entity;
				report.append(String.format("<tr><td class=\"number\">%s</td><td class=\"number\">%s</td><td class=\"text\">%s</td><td class=\"text\">%s</td></tr>",
						Utils.formatTimestamp(event.getStartTimestamp()), 
						Utils.formatTimestamp(event.getEndTimestamp()), 
						escapeHtml(event.getIndication()),
						escapeHtml(event.getSymbol())));
			}
		}
		report.append("</table>");
	}

	/**
	 * Merges two time-ordered lists. A record is printed while it lies at or before the pending gap start;
	 * once either list runs out, the rest of the other is printed.
	 */
	private void dumpRecords(final List<Record> records, final List<Gap> gaps, final StringBuffer report) {
		report.append("<table cellpadding=\"10\" border=\"1\">");
		report.append("<tr><th class=\"vertical\">File</th><th class=\"vertical\">Start line</th><th class=\"vertical\">End line</th><th class=\"vertical\">Timestamp</th><th class=\"vertical\">Indication</th><th class=\"vertical\">Symbol</th><th class=\"vertical\">Level</th><th class=\"vertical\">Thread</th><th class=\"vertical\">Logger</th></tr>");
		final Iterator<Record> recordIt = records.iterator();
		final Iterator<Gap> gapIt = gaps.iterator();
		Record record = null;
		Gap gap = null;
		// Runs while either iterator has items or an item taken from it is still pending, so both
		// lists are drained.
		while ((recordIt.hasNext() == true) || (gapIt.hasNext() == true) || (record != null) || (gap != null)) {
			if (record == null) {
				if (recordIt.hasNext() == true) {
					record = recordIt.next();
				}
			}
			if (gap == null) {
				if (gapIt.hasNext() == true) {
					gap = gapIt.next();
				}
			}
			boolean printRecord;
			// Example: records at 100, 200 and 900 with a gap from 200 to 900 print 100, 200, the
			// gap, then 900, because 200 <= 200 but 900 > 200.
			if ((record != null) && (gap != null)) {
				printRecord = record.getTimestamp() <= gap.fromTimestamp;
			} else {
				printRecord = record != null;
			}
			if (printRecord == true) {
				report.append(String.format("<tr><td class=\"text\">%s</td><td class=\"number\">%d</td><td class=\"number\">%d</td><td class=\"number\">%s</td><td class=\"text\">%s</td><td class=\"text\">%s</td><td class=\"text\">%s</td><td class=\"text\">%s</td><td class=\"text\">%s</td></tr>", 
						escapeHtml(record.getFileName()),
						record.getStartLineNumber(), 
						record.getEndLineNumber(), 
						Utils.formatTimestamp(record.getTimestamp()), 
						escapeHtml(record.getIndication()), 
						escapeHtml(record.getSymbol()), 
						escapeHtml(record.getLevel()), 
						escapeHtml(record.getThread()),
						escapeHtml(record.getLogger())));					
				// Clearing the pending item makes the next pass take the following record; the
				// other pending item waits.
				record = null;
			} else {
				report.append(String.format("<tr><td class=\"text\" colspan=\"9\">%s seconds gap [%s .. %s]</td></tr>", 
						Utils.formatTimestamp(gap.toTimestamp - gap.fromTimestamp),
						Utils.formatTimestamp(gap.fromTimestamp),
						Utils.formatTimestamp(gap.toTimestamp)));
				gap = null;
			}
		}
		report.append("</table>");
	}

	/**
	 * Builds epoch milliseconds from a header match in the configured zone; TimeZone.getTimeZone
	 * falls back to GMT for an unknown ID.
	 */
	private Long parseDate(final Matcher matcher) {
		Calendar calendar;
		if (this.timezone != null) {
			calendar = new GregorianCalendar(
				TimeZone.getTimeZone(this.timezone));
		} else {
			calendar = new GregorianCalendar();
		}
		// Calendar months are zero-based, so a header month of 03 is set as 2.
		calendar.set(Integer.parseInt(matcher.group(2)),
				Integer.parseInt(matcher.group(3)) - 1,
				Integer.parseInt(matcher.group(4)),
				Integer.parseInt(matcher.group(5)),
				Integer.parseInt(matcher.group(6)),
				Integer.parseInt(matcher.group(7)));
		// The calendar starts at the current time and set() with six fields leaves the
		// milliseconds unchanged, so they must be set here.
		calendar.set(Calendar.MILLISECOND, Integer.parseInt(matcher.group(8)));
		return new Long(calendar.getTimeInMillis());
	}

	/**
	 * Called for every record read, whether or not it later passes the filters. earliestTimestamp
	 * is the first record seen, not the minimum, and a backward step in time gives a negative
	 * delta and never a gap.
	 */
	private void recordScanned(final LogFile logFile,
			final Long currentRecordTimestamp) {
		logFile.scannedRecords++;
		if (logFile.earliestTimestamp == null) {
			logFile.earliestTimestamp = currentRecordTimestamp;
		}
		if (logFile.latestTimestamp != null) {
			final Long delta = currentRecordTimestamp - logFile.latestTimestamp;
			if (delta > this.threshold) {
				logFile.gaps.add(new Gap(logFile.latestTimestamp, currentRecordTimestamp));
				this.logger.warning(String
						.format("Identified gap of %d msec between timstamps %d - %d",
								delta, logFile.latestTimestamp,
								currentRecordTimestamp));
			}
		}
		logFile.latestTimestamp = currentRecordTimestamp;
	}

	/**
	 * Filters by inclusive time bounds and by declared logger, then picks a record type and builds
	 * a Record that is stored in the file's result. A record with no matching type is dropped
	 * silently, though recordScanned has already counted it.
	 */
	private void parseRecord(final LogFile logFile, final Long fromTimestamp,
			final Long toTimestamp, final int startLineNumber,
			final int endLineNumber, final String logger,
			final Long timestamp, final Level level, final String method,
			final String thread, final LinkedList<String> bodyLines)
			throws Exception {

		if ((fromTimestamp != null) && (timestamp < fromTimestamp.longValue())) {
			return;
		}

		if ((toTimestamp != null) && (timestamp > toTimestamp.longValue())) {
			return;
		}

		if (this.loggers.contains(logger) == false) {
			return;
		}

		Record recordType = null;
		Matcher matcher = null;
		String body = null;
		// Candidates are tried in plugin order and the first match wins; a candidate with a null
		// method matches any method.
		for (final Record recordTypeCandidate : this.recordTypes) {
			final String expectedMethod = recordTypeCandidate.getMethod();

			if ((expectedMethod != null)
					&& (expectedMethod.equals(method) == false)) {
				continue;
			}

			// The body is joined once, on the first candidate that passes the method check, with
			// no separator, so lines "a" and "b" become "ab" for matching.
			if (body == null) {
				final StringBuffer bodySB = new StringBuffer();
				for (final String line : bodyLines) {
					bodySB.append(line);
				}
				body = bodySB.toString();
			}
			// Times are in whole milliseconds and are only logged at FINEST when
			// dump-pattern-times is set.
			final long start = System.currentTimeMillis();			
			final Pattern pattern = recordTypeCandidate.getPattern();
			matcher = pattern.matcher(body);
			final boolean result = matcher.matches();
			final long time = System.currentTimeMillis() - start;
			if (this.dumpPatternTimes == true) {
				this.logger.finest(String.format("Pattern %s took %d milliseconds (string size %d)", pattern.pattern(), time, body.length()));
			}
			if (result == true) {
				recordType = recordTypeCandidate;
				break;
			}
		}

		if (recordType == null) {
			return;
		}
		this.logger
				.fine(String
						.format("[%1$d-%2$d] [%3$d] %4$s ::: %5$s method=<%6$s> thread=<%7$s> logger=<%8$s>",
								startLineNumber, endLineNumber, timestamp,
								recordType.getSymbol(), level, method, thread,
								logger));

		// The matcher still holds the groups of the winning match; parse gets its own copy of the
		// lines while setBody gets the original list.
		final Record record = recordType.parse(new LinkedList<String>(bodyLines), matcher);
		record.setFileName(logFile.name);
		record.setStartLineNumber(startLineNumber);
		record.setEndLineNumber(endLineNumber);
		record.setTimestamp(timestamp);
		record.setLevel(level);
		record.setMethod(method);
		record.setThread(thread);
		record.setLogger(logger);
		record.setBody(bodyLines);
		logFile.records.add(record);
	}

	/**
	 * Reads a file in java.util.logging XML form. The whole document is parsed up front, and a
	 * record without a message, logger, millis, level, class, method or thread element throws,
	 * which fails the whole file in FileScanner.
	 */
	private LogFile scanXML(final File file, final Long fromTimestamp,
			final Long toTimestamp) throws Exception {
		final LogFile logFile = new LogFile(file.getName());

		final Document document = Utils.parseDocument(file);
		final NodeList recordNodes = document.getElementsByTagName("record");
		for (int i = 0; i < recordNodes.getLength(); i++) {
			final Node recordNode = recordNodes.item(i);
			if (recordNode.getNodeName().equals("record") == false) {
				continue;
			}
			final NodeList recordFields = recordNode.getChildNodes();
			Node millisNode = null;
			Node loggerNode = null;
			Node levelNode = null;
			Node classNode = null;
			Node methodNode = null;
			Node threadNode = null;
			Node messageNode = null;
			final List<Node> paramNodes = new LinkedList<Node>();
			for (int k = 0; k < recordFields.getLength(); k++) {
				final Node recordField = recordFields.item(k);
				if (recordField.getNodeName().equals("millis")) {
					millisNode = recordField;
				} else if (recordField.getNodeName().equals("logger")) {
					loggerNode = recordField;
				} else if (recordField.getNodeName().equals("level")) {
					levelNode = recordField;
				} else if (recordField.getNodeName().equals("class")) {
					classNode = recordField;
				} else if (recordField.getNodeName().equals("method")) {
					methodNode = recordField;
				} else if (recordField.getNodeName().equals("thread")) {
					threadNode = recordField;
				} else if (recordField.getNodeName().equals("message")) {
					messageNode = recordField;
				} else if (recordField.getNodeName().equals("param")) {
					paramNodes.add(recordField);
				}
			}

			String message = messageNode.getTextContent();
			int paramIndex = 0;
			// Replaces placeholders in param order; "x={0} y={1}" with params 5 and 7 becomes "x=5
			// y=7".
			for (final Node paramNode : paramNodes) {
				message = message.replace(String.format("{%d}", paramIndex++),
										  paramNode.getTextContent());
			}

			final String currentRecordLogger = loggerNode.getTextContent();
			final Long currentRecordTimestamp = Long.parseLong(millisNode.getTextContent());
			// With consistent files, the first record after the upper bound ends the scan, and it
			// is not counted.
			if ((this.assumeConsistentFiles == true) && (toTimestamp != null) && (currentRecordTimestamp > toTimestamp)) {
					return logFile;
			}
			final Level currentRecordLevel = Level.parse(levelNode.getTextContent());
			// The method string is class, dot, method and "()", which record types compare against
			// their expected method.
			final String currentRecordMethod = classNode.getTextContent() + "." + methodNode.getTextContent() + "()";
			final String currentRecordThread = threadNode.getTextContent();

			final String[] lines = message.split("\n");
			final LinkedList<String> currentRecordBodyLines = new LinkedList<String>();
			for (int j = 0; j < lines.length; j++) {
				currentRecordBodyLines.add(lines[j]);
			}
			recordScanned(logFile, currentRecordTimestamp);
			// XML records carry no line positions, so both line numbers are -1.
			parseRecord(logFile, fromTimestamp, toTimestamp, -1, -1, currentRecordLogger, currentRecordTimestamp, 
					currentRecordLevel, currentRecordMethod, currentRecordThread, currentRecordBodyLines);
		}
		return logFile;
	}
	
	/**
	 * Returns false only when consistent files are assumed, the file is at least the minimum size,
	 * and the head or tail shows it lies entirely outside the bounds; any other case returns true
	 * and the file is fully scanned.
	 */
	private boolean fileInTimeScope(final File file, final Long fromTimestamp, final Long toTimestamp) throws IOException {
			BufferedReader bf;
			long bytesRead;
			Matcher headerMatcher;
			
			if (this.assumeConsistentFiles == false) {
				return true;
			}

			if (file.length() < this.fastTimeFilterMinimumFileSize) {
				return true;
			}

			// Checks only the first header found within the search limit; if that record is
			// already after the upper bound, the file is skipped.
			if (toTimestamp != null) {
				bf = new BufferedReader(new FileReader(file));
				bytesRead = 0;
				String line = bf.readLine();
				while (line != null) {
					headerMatcher = logRecordHeaderPattern.matcher(line);
					bytesRead += line.length();
					if (bytesRead > this.fastTimeFilterSearchLimit) {
						break;
					}
					if (headerMatcher.matches() == true) {
						final Long timestamp = parseDate(headerMatcher);
						if (timestamp > toTimestamp) {
							return false;
						}
						break;
					}
					line = bf.readLine();
				}
			}

			// Starts near the end: with a limit of 10000 and a 5,000,000-byte file it skips
			// 4,990,000 characters, then keeps the last header timestamp seen within the limit.
			if (fromTimestamp != null) {
				bf = new BufferedReader(new FileReader(file));
				bf.skip(file.length() - this.fastTimeFilterSearchLimit);
				bytesRead = 0;
				Long timestamp = null;
				String line = bf.readLine();
				while (line != null) {
					headerMatcher = logRecordHeaderPattern.matcher(line);
					bytesRead += line.length();
					if (bytesRead > this.fastTimeFilterSearchLimit) {
						break;
					}
					if (headerMatcher.matches() == true) {
						timestamp = parseDate(headerMatcher);
					}
					line = bf.readLine();
				}
				// If the last header near the end is before the lower bound, the whole file is too
				// early; when no header is found, the file is kept.
				if ((timestamp != null) && (timestamp < fromTimestamp)) {
					return false;
				}
			}
		return true;
	}

	/**
	 * Called right after a footer. End of file or a new header returns no lines; a non-empty other
	 * line throws after resetting, so the scan loop reads that line again. After an empty line it
	 * gathers lines up to the next header or end of file.
	 */
	private List<String> scanException(final BufferedReader bf)
			throws Exception {
		final List<String> lines = new LinkedList<String>();

		bf.mark(this.readAheadLimit);
		String line = bf.readLine();
		if (line == null) {
			bf.reset();
			return lines;
		}

		// check for next record start
		Matcher headerMatcher = logRecordHeaderPattern.matcher(line);
		if (headerMatcher.matches() == true) {
			bf.reset();
			return lines;
		}

		// check for mandatory empty line
		if (line.isEmpty() == false) {
			bf.reset();
			throw new NotAnExceptionException(
					"expected empty line but got: " + line);
		}

		// A mark is set before each read, so reset always rewinds to just before the header line
		// and the caller's loop sees that header next.
		bf.mark(this.readAheadLimit);
		boolean exceptionIdentified = false;
		line = bf.readLine();
		while (line != null) {
			// check for next record start
			headerMatcher = logRecordHeaderPattern.matcher(line);
			if (headerMatcher.matches() == true) {
				bf.reset();
				// No stack-shaped line was seen, so the block is rejected; the lines already read
				// stay consumed. At end of file the lines are returned even without a stack line.
				if (!exceptionIdentified) {
					throw new NotAnExceptionException("no stack trace found");
				}
				return lines;
			}
			// keep scanning exception
			if (logRecordExceptionStackPattern.matcher(line).matches() == true
					|| logRecordExceptionCausedByPattern.matcher(line).matches() == true
					|| logRecordExceptionEllipsisPattern.matcher(line).matches() == true) {
				exceptionIdentified = true;
			}
			// Every line is kept, including ones not matching the stack patterns, such as the
			// first line naming the exception.
			lines.add(line);
			bf.mark(this.readAheadLimit);
			line = bf.readLine();
		}

		return lines;
	}

	/**
	 * Reads a text log one line at a time with two states. HEADER skips lines until a header, then
	 * drops into FOOTER for the rest of that same line. FOOTER adds lines to the body until a
	 * footer, which finishes the record. A record still open at end of file is never counted or
	 * parsed.
	 */
	private LogFile scan(final File file, final Long fromTimestamp,
			final Long toTimestamp) throws Exception {
		final LogFile logFile = new LogFile(file.getName());

		// A file judged out of scope returns with zero scanned records, which FileScanner then
		// drops.
		if (fileInTimeScope(file, fromTimestamp, toTimestamp) == false) {
			this.logger.fine("File " + file.getName() + " not in time scope");
			return logFile;
		}

		final BufferedReader bf = new BufferedReader(new FileReader(file));
		int lineNumber = 0;
		ScanState scanState = ScanState.HEADER;
		Long currentRecordTimestamp = null;
		Level currentRecordLevel = null;
		LinkedList<String> currentRecordBodyLines = null;
		Integer currentRecordStartLineNumber = null;
		Integer currentRecordEndLineNumber = null;
		for (String line = bf.readLine(); line != null; line = bf.readLine()) {
			lineNumber++;
			String region = line;
			Matcher headerMatcher;
			switch (scanState) {
			case HEADER:
				headerMatcher = logRecordHeaderPattern.matcher(line);
				if (headerMatcher.matches() == false) {
					continue;
				}
				currentRecordStartLineNumber = lineNumber;
				currentRecordEndLineNumber = null;
				currentRecordTimestamp = parseDate(headerMatcher);
				// With consistent files the first header after the upper bound ends the scan,
				// leaving later lines unread.
				if ((this.assumeConsistentFiles) && (toTimestamp != null) && (currentRecordTimestamp > toTimestamp)) {
					return logFile;
				}
				currentRecordLevel = Level.parse(headerMatcher.group(9));
				scanState = ScanState.FOOTER;
				currentRecordBodyLines = new LinkedList<String>();
				// No break follows: control falls into FOOTER with only the text after the level,
				// so "<timestamp> INFO text ::class.method=M ::thread=T ::loggername=L" becomes
				// one record in one pass, with body "text", method M, thread T and logger L.
				region = headerMatcher.group(10);
			case FOOTER:
				final Matcher footerMatcher = logRecordFooterPattern
						.matcher(region);
				if (footerMatcher.matches() == false) {
					// In FOOTER a line that looks like a new header is kept as body text; only a
					// footer ends a record.
					currentRecordBodyLines.add(region);
				} else {
					recordScanned(logFile, currentRecordTimestamp);
					scanState = ScanState.HEADER;
					currentRecordEndLineNumber = lineNumber;

					final String restOfBody = footerMatcher.group(1);
					if (restOfBody != null) {
						currentRecordBodyLines.add(restOfBody);
					}
					final String currentRecordMethod = footerMatcher.group(2);
					final String currentRecordThread = footerMatcher.group(3);
					final String currentRecordLogger = footerMatcher.group(4);

					// The exception lines are read from the same reader, so they are consumed here
					// and the main loop continues after them.
					if (this.includeExceptionsInRecords == true) {
						try {
							final List<String> exceptionLines = scanException(bf);
							currentRecordBodyLines.addAll(exceptionLines);
						} catch (final NotAnExceptionException naee) {
							this.logger
									.warning("Failed to scan exception ("
											+ naee.getMessage() + ")");
						}
					}

					parseRecord(logFile, fromTimestamp, toTimestamp,
							currentRecordStartLineNumber,
							currentRecordEndLineNumber, currentRecordLogger,
							currentRecordTimestamp, currentRecordLevel,
							currentRecordMethod, currentRecordThread,
							currentRecordBodyLines);

					currentRecordStartLineNumber = null;
				}
			}
		}

		bf.close();
		return logFile;
	}

	/**
	 * Groups records by thread name in a TreeMap, keeping each thread's records in input order.
	 */
	private Map<String, List<Record>> aggregateRecordsByThread(
			final List<Record> records) {
		final Map<String, List<Record>> thread2records = new TreeMap<String, List<Record>>();
		for (final Record record : records) {
			final String threadId = record.getThread();
			List<Record> threadRecords = thread2records.get(threadId);
			if (threadRecords == null) {
				threadRecords = new LinkedList<Record>();
				thread2records.put(threadId, threadRecords);
			}
			threadRecords.add(record);
		}
		return thread2records;
	}

	/**
	 * A pool task that scans one file with the enclosing instance's settings; each call builds its
	 * own LogFile.
	 */
	class FileScanner implements Callable<LogFile> {

		File file;
		Long fromTimestamp = null;
		Long toTimestamp = null;

		FileScanner(final File file, final Long fromTimestamp,
				final Long toTimestamp) {
			this.file = file;
			this.fromTimestamp = fromTimestamp;
			this.toTimestamp = toTimestamp;
		}

		/**
		 * A name ending in "xml", or in "xml.N" for a rotated log, is read as XML. Failures are logged and
		 * return null, so one bad file does not stop the others.
		 */
		public LogFile call() throws Exception {
			NorvoVan.this.logger.fine("Scanning " + this.file.getName());
			final long startScanTime = System.currentTimeMillis();
			LogFile logFile = null;
			try {
				// Names such as "app.xml" and "app.xml.2" go to scanXML and all others to the text
				// scanner.
				if (this.file.getName().matches(".*xml(\\.\\d+)?")) {
					logFile = scanXML(this.file, this.fromTimestamp, this.toTimestamp);
				} else {
					logFile = scan(this.file, this.fromTimestamp, this.toTimestamp);
				}
			} catch (final Exception e) {
				NorvoVan.this.logger.warning("Failed to scan file "
						+ this.file.getName() + " (" + e.getMessage() + ")");
				return null;
			}
			final long scanTime = System.currentTimeMillis() - startScanTime;
			NorvoVan.this.logger
					.finer(String
							.format("Scan complete for %s in %d.%03d seconds (%d records)",
									this.file.getName(), scanTime / 1000,
									scanTime % 1000, logFile.scannedRecords));
			// Files with no scanned records are dropped too, including files judged out of time
			// scope.
			if (logFile.scannedRecords == 0) {
				NorvoVan.this.logger.warning("File " + this.file.getName()
						+ " ignored (zero records scanned)");
				return null;
			}
			return logFile;
		}
	}

	/**
	 * A time span in milliseconds between two consecutive record timestamps that differ by more
	 * than the threshold.
	 */
	public class Gap {
		protected Long fromTimestamp;
		protected Long toTimestamp;

		protected Gap(final Long fromTimestamp, final Long toTimestamp) {
			this.fromTimestamp = fromTimestamp;
			this.toTimestamp = toTimestamp;
		}
	}

	/**
	 * One file's scan result: scannedRecords counts every record read, records holds only those
	 * that passed the filters and matched a type, and the timestamps and gaps come from
	 * recordScanned.
	 */
	public class LogFile {
		protected String name;
		protected List<Record> records = new LinkedList<Record>();
		protected Long earliestTimestamp = null;
		protected Long latestTimestamp = null;
		protected Integer scannedRecords;
		protected List<Gap> gaps = new LinkedList<Gap>();

		protected LogFile(final String name) {
			this.name = name;
			this.scannedRecords = 0;
		}
	}

	/**
	 * Orders files by earliest timestamp; unboxing needs it non-null, which holds since files with
	 * no scanned records are dropped before sorting.
	 */
	private class LogFileComparator implements Comparator<LogFile> {
		public int compare(final LogFile object1, final LogFile object2) {
			if (object1.earliestTimestamp < object2.earliestTimestamp) {
				return -1;
			} else if (object1.earliestTimestamp.equals(object2.earliestTimestamp)) {
				return 0;
			} else {
				return 1;
			}
		}
	}

	/**
	 * HEADER waits for a record's header line; FOOTER gathers body lines until the footer marker.
	 */
	private enum ScanState {
		HEADER, FOOTER
	}

}
