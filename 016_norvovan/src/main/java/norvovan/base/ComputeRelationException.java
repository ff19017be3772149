/*
 * Checked exception for a failure while computing a relation, with an optional underlying cause.
 */
package norvovan.base;

public class ComputeRelationException extends Exception {
	private static final long serialVersionUID = 1L;
	public ComputeRelationException(String message) {
		super(message);
	}
	public ComputeRelationException(String message, Throwable cause) {
		super(message, cause);
	}

}
