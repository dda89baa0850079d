/*
 * Holds a growing set of Disposables that are disposed together when the container itself is
 * disposed, after which any newly added item is disposed immediately instead of stored. The list
 * is created lazily on the first add and guarded by synchronizing on this, while the volatile flag
 * gives a lock-free fast path that is rechecked inside the lock.
 */
package r3;

import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.CompositeException;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.internal.disposables.DisposableContainer;
import io.reactivex.internal.functions.ObjectHelper;
import io.reactivex.internal.util.ExceptionHelper;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * A disposable container that can hold onto multiple other Disposables.
 */
public final class CompositeDisposable implements Disposable, DisposableContainer
{
  List<Disposable> disposables;

  volatile boolean disposed;

  /**
   * Only detaches the item without disposing it; it returns false when the container is disposed,
   * when the list was never created, or when the item is absent.
   */
  @Override
  public boolean remove(Disposable d) {
    ObjectHelper.requireNonNull(d, "Disposable item is null");
    if (disposed) {
      return false;
    }
    synchronized (this) {
      // Rechecked under the lock because dispose may have run between the unlocked read and
      // acquiring the monitor.
      if (disposed) {
        return false;
      }
      List<Disposable> set = disposables;
      if (set == null || !set.remove(d)) {
        return false;
      }
    }
    return true;
  }

  @Override
  public boolean delete(Disposable d) {
    if (remove(d)) {
      d.dispose();
      return true;
    }
    return false;
  }

  @Override
  public boolean add(Disposable d) {
    ObjectHelper.requireNonNull(d, "d is null");
    if (!disposed) {
      synchronized (this) {
        if (!disposed) {
          List<Disposable> set = disposables;
          if (set == null) {
            set = new LinkedList<Disposable>();
            disposables = set;
          }
          set.add(d);
          return true;
        }
      }
    }
    // Reached only once the container is disposed, so the caller's item is disposed rather than
    // kept.
    d.dispose();
    return false;
  }

  /**
   * Keeps disposing the rest after a failure; a single error is rethrown through
   * ExceptionHelper.wrapOrThrow, and two or more become one CompositeException.
   */
  void disposeAll(List<Disposable> set) {
    if (set == null) {
      return;
    }
    List<Throwable> errors = null;
    for (Disposable d : set) {
      try {
        d.dispose();
      } catch (Throwable ex) {
        Exceptions.throwIfFatal(ex);
        if (errors == null) {
          errors = new ArrayList<>();
        }
        errors.add(ex);
      }
    }
    if (errors != null) {
      if (errors.size() == 1) {
        throw ExceptionHelper.wrapOrThrow(errors.get(0));
      }
      throw new CompositeException(errors);
    }
  }

  @Override
  public void dispose() {
    if (disposed) {
      return;
    }
    List<Disposable> set;
    synchronized (this) {
      if (disposed) {
        return;
      }
      disposed = true;
      set = disposables;
      // The list is detached under the lock but disposed after leaving it, so dispose callbacks
      // never run while the monitor is held.
      disposables = null;
    }

    disposeAll(set);
  }

  @Override
  public boolean isDisposed() {
    return disposed;
  }
}
