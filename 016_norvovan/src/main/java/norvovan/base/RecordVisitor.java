package norvovan.base;

/**
 * 
 * The visitor pattern-based interface that allows easily iterates all records in the tree of entities
 * 
 */
public interface RecordVisitor {

	/**
	 * Called once for each record in a tree of entities.
	 */
	public void visit(Record record);
}
