package r2;

/**
 * A no-argument value source. QueueWorker polls a Boolean one each round to decide whether to
 * pause.
 */
public interface Supplier<T> {

    /**
     * Gets a result.
     * @return a result
     */
    T get();
}
