/*
 * Unary numeric builtin "absolute": returns the magnitude of its one parsed number, so -2.5 gives
 * 2.5.
 */
package norvovan.ldr.builtin;

public class AbsoluteFunctionImplementation extends NumericUnaryFunctionImplementation {

    public AbsoluteFunctionImplementation() {
        super("absolute");
    }

    @Override
    protected Double eval(Double value) {
        return Math.abs(value);
    }
}
