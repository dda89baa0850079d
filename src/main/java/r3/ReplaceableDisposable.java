package r3;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReference;

/**
 * A disposable container that allows atomically updating/replacing the contained
 * disposable with another disposable with or without disposing the old one.
 */
public final class ReplaceableDisposable extends AtomicReference<Disposable> implements Disposable {
    private static final long serialVersionUID = -754898800686245608L;

    /**
     * Constructs an empty ReplaceableDisposable.
     */
    public ReplaceableDisposable() {
        // nothing to do, this is a nullary constructor
    }

    /**
     * Constructs a ReplaceableDisposable with the given initial Disposable.
     * @param disposable the initial Disposable, not null (not verified)
     */
    public ReplaceableDisposable(Disposable disposable) {
        // lazySet suffices because the object is not yet shared. Other threads see the value once
        // the container is published.
        lazySet(disposable);
    }

    @Override
    public void dispose() {
        // Swaps in the DISPOSED marker and disposes the previous value. Later replace or update
        // calls dispose their argument and return false.
        DisposableHelper.dispose(this);
    }

    @Override
    public boolean isDisposed() {
        // Checks for the marker, not for null, so an empty container is not disposed.
        return DisposableHelper.isDisposed(get());
    }

    /**
     * Atomically replaces the current Disposable with the given Disposable but
     * does not dispose the old one.
     * @param disposable the new Disposable
     * @return true if replacement succeeded, false if this container has been disposed.
     */
    public boolean replace(Disposable disposable) {
        // The old value is not disposed and stays the caller's responsibility.
        return DisposableHelper.replace(this, disposable);
    }

    /**
     * Atomically replaces the current Disposable with the given Disposable, disposing
     * the old one.
     * @param disposable the new Disposable
     * @return true if replacement succeeded, false if this container has been disposed.
     */
    public boolean update(Disposable disposable) {
        // Disposes the displaced value. Use replace to keep it alive.
        return DisposableHelper.set(this, disposable);
    }
}
