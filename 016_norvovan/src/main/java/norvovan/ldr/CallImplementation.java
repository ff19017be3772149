/*
 * Name and arity of a callable; LDR.parse uses the name as the lookup key to bind calls.
 */
package norvovan.ldr;

public interface CallImplementation {
	public String getName();
	public int getArity();
}
