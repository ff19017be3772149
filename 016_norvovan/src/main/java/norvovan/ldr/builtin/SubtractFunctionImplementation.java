/*
 * Builtin "subtract": the first number minus the second, so 5 and 7 gives "-2.0".
 */
package norvovan.ldr.builtin;

public class SubtractFunctionImplementation extends NumericBinaryFunctionImplementation {

    public SubtractFunctionImplementation() {
        super("subtract");
    }

    @Override
    protected Double eval(Double lhs, Double rhs) {
        return lhs - rhs;
    }
}
