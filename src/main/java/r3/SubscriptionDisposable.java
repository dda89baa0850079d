/*
 * Wraps a Cancellable so that disposing cancels it at most once; a null reference is the disposed
 * state.
 */
package r3;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Cancellable;
import io.reactivex.plugins.RxJavaPlugins;

import java.util.concurrent.atomic.AtomicReference;

public final class SubscriptionDisposable extends AtomicReference<Cancellable> implements Disposable {

    private static final long serialVersionUID = 5718521705281392066L;

    public SubscriptionDisposable(Cancellable d) {
        super(d);
    }

    @Override
    public void dispose() {
        if (get() != null) {
            // getAndSet gives the Cancellable to only one racing caller; a failing cancel is
            // routed to RxJavaPlugins.onError once fatal errors have been rethrown.
            Cancellable d = getAndSet(null);
            if (d != null) {
                try {
                    d.cancel();
                } catch (Exception e) {
                    Exceptions.throwIfFatal(e);
                    RxJavaPlugins.onError(e);
                }
            }
        }
    }

    @Override
    public boolean isDisposed() {
        return get() == null;
    }
}
