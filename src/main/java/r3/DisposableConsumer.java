package r3;

import io.reactivex.disposables.Disposable;

/**
 * A functional interface that has a {@code accept()} method receiving a Disposable instance.
 *
 */

@FunctionalInterface
public interface DisposableConsumer {
    /**
     * Consume the received Disposable instance.
     * @param d the Disposable instance
     */
    void accept(Disposable d);
}
