package r2;

/**
 * A one-argument callback: reports errors, channel details, delays or reply text to its receiver.
 */
@FunctionalInterface
public interface ErrorCallback<T> {
    void accept(T value);
}
