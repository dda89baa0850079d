package r2;

/**
 * A functional interface (callback) that converts an input value into an output value.
 *
 * @param <T>  the input value type
 * @param <R>  the return value type
 */
@FunctionalInterface
public interface Transform<T, R> {

    /**
     * Applies a function to an input value and (typically) returns an output value.

     * @param input the input value
     * @return the output value
     */
    R apply(T input);
}
