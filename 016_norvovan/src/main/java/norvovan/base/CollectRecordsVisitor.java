/*
 * Collects every record reached by the default walk into a set ordered by timestamp. Ordinal
 * breaks ties, so two records that match on both count as one and only the first is kept.
 */
package norvovan.base;

import java.util.Comparator;
import java.util.SortedSet;
import java.util.TreeSet;

public class CollectRecordsVisitor extends EntityVisitor {
	private TreeSet<Record> records = new TreeSet<Record>(new Comparator<Record>() {
		public int compare(Record object1, Record object2) {
			// Both records need non-null timestamps and ordinals, or compareTo throws
			// NullPointerException and the record is not added.
			Integer timeStampCompareTo = object1.getTimestamp().compareTo(object2.getTimestamp());
			if (timeStampCompareTo != 0) return timeStampCompareTo;
			return object1.getOrdinal().compareTo(object2.getOrdinal());
		}
	});
	
	public SortedSet<Record> getRecords() {
		return records;
	}
	
	@Override
	public void visit(Record record) {
		records.add(record);
	}	
}
