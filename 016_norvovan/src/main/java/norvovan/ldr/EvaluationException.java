/*
 * Checked exception with a message, raised when evaluating an expression fails.
 */
package norvovan.ldr;

public class EvaluationException extends Exception {
	private static final long serialVersionUID = 1L;

	public EvaluationException(String reason) {
		super(reason);
	}
}
