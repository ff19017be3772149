package norvovan.base;

import java.util.List;

/**
 * Parser builds a forest [of events] from the list of records
 * 
 */
public interface Parser {

	/**
	 * Builds a forest of events from the list of records
	 * @param records the list of records to build the forest from
	 * @return root entities of forests
	 */
	public List<Event> parse(List<Record> records) throws Exception;

}
