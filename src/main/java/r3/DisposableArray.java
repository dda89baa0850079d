/*
 * Keeps a fixed number of Disposable slots, where slot 0 holding DisposableHelper.DISPOSED marks
 * the whole array as finished. Each slot is changed by compare-and-set or getAndSet, so a resource
 * arriving after disposal is disposed at once rather than stored.
 */
package r3;

import io.reactivex.disposables.Disposable;
import io.reactivex.internal.disposables.DisposableHelper;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * Arrays of Disposables with setResource semantics that, when disposed, make sure
 * the newly added Disposables get disposed as well.
 */
public final class DisposableArray extends AtomicReferenceArray<Disposable> implements Disposable
{
  private static final long serialVersionUID = 2746389416410565408L;

  /**
   * Capacity must be at least 1, since dispose and isDisposed both read index 0.
   */
  public DisposableArray(int capacity)
  {
    super(capacity);
  }

  @Override
  public void dispose()
  {
    if (get(0) != DisposableHelper.DISPOSED)
    {
      for (int i = 0, len = length(); i < len; i++)
      {
        if (get(i) != DisposableHelper.DISPOSED)
        {
          // getAndSet hands each old resource to only one racing caller, so it is disposed once.
          Disposable d = getAndSet(i, DisposableHelper.DISPOSED);
          if (d != DisposableHelper.DISPOSED && d != null)
          {
            d.dispose();
          }
        }
      }
    }
  }

  @Override
  public boolean isDisposed()
  {
    return get(0) == DisposableHelper.DISPOSED;
  }

  /**
   * Returns the previous occupant without disposing it; null is returned both for a disposed slot
   * and for a slot that was empty.
   */
  public Disposable replaceResource(int index, Disposable resource)
  {
    for (;;)
    {
      Disposable current = get(index);
      if (current == DisposableHelper.DISPOSED)
      {
        resource.dispose();
        return null;

      }
      if (compareAndSet(index, current, resource))
      {
        return current;
      }
    }
  }

  /**
   * Like replaceResource but disposes the displaced resource; false means the new one was disposed
   * instead.
   */
  public boolean setResource(int index, Disposable resource)
  {
    for (;;)
    {
      Disposable current = get(index);
      if (current == DisposableHelper.DISPOSED)
      {
        resource.dispose();
        return false;
      }
      if (compareAndSet(index, current, resource))
      {
        if (current != null)
        {
          current.dispose();
        }
        return true;
      }
    }
  }
}
