package norvovan.base;

import java.util.List;

/**
 * The parser-related information holder. The configuration object, describing provided log syntax.
 *
 */
public interface RecordTypes {
	
	/**
	 * Returns the list of record templates
	 * @return list of records
	 */
	public List<Record> getRecordTypes();

}
