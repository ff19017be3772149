package norvovan.base;

import java.util.LinkedList;
import java.util.logging.Level;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One log record. A plug-in registers one instance of each subclass as a record type (a prototype):
 * NorvoVan keeps a record whose method equals getMethod() (null means any method) and whose joined
 * body matches getPattern(), asks the prototype to parse() it into a new record, then fills in the
 * header and footer fields. getSymbolId() is the token the plug-in's parser reads.
 */
public abstract class Record extends Entity {
	private String fileName = null;
	private int startLineNumber;
	private int endLineNumber;
	private Long timestamp = null;
	private Level level = null;
	private String method = null;
	private String thread = null;
	private String logger = null;
	private LinkedList<String> body = null;
	private Integer ordinal = null;

	public abstract int getSymbolId();

	public abstract Pattern getPattern();

	public abstract Record parse(LinkedList<String> body, Matcher match) throws Exception;

	public abstract void accept(RecordVisitor visitor);

	public void accept(EntityVisitor visitor) {
		visitor.visit(this);
	}

	public String getDescription() {
		return "record " + getSymbol();
	}

	/**
	 * Records write no file of their own unless a subclass gives a format.
	 */
	public String dump() throws Exception {
		return null;
	}

	public String dumpFormat() {
		return null;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public int getStartLineNumber() {
		return startLineNumber;
	}

	public void setStartLineNumber(int startLineNumber) {
		this.startLineNumber = startLineNumber;
	}

	public int getEndLineNumber() {
		return endLineNumber;
	}

	public void setEndLineNumber(int endLineNumber) {
		this.endLineNumber = endLineNumber;
	}

	public Long getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(Long timestamp) {
		this.timestamp = timestamp;
	}

	public Level getLevel() {
		return level;
	}

	public void setLevel(Level level) {
		this.level = level;
	}

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getThread() {
		return thread;
	}

	public void setThread(String thread) {
		this.thread = thread;
	}

	public String getLogger() {
		return logger;
	}

	public void setLogger(String logger) {
		this.logger = logger;
	}

	public LinkedList<String> getBody() {
		return body;
	}

	public void setBody(LinkedList<String> body) {
		this.body = body;
	}

	public Integer getOrdinal() {
		return ordinal;
	}

	public void setOrdinal(Integer ordinal) {
		this.ordinal = ordinal;
	}
}
