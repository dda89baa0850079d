/*
 * Buffers Tasks in order and runs them against storage on flush, skipping a new task that reports
 * itself a duplicate of the current last one. Compound operations lock the synchronized list
 * itself, so add and flush never interleave.
 */
package s2;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

class TaskQueue implements TaskSink
{
  private Storage storage;
  private QueueCallback callback;
  private List<Task> items = Collections.synchronizedList(new LinkedList<Task>());

  public TaskQueue(Storage storage, QueueCallback callback)
  {
    this.storage = storage;
    this.callback = callback;
  }

  private boolean addIfNotDuplicate(Task task)
  {
    if (items.size() > 0 && task.isDuplicateOf(items.get(items.size() - 1)))
    {
    }
    else
    {
      items.add(task);
      return true;
    }
    return false;
  }

  @Override
  public void add(Task task)
  {
    synchronized (items)
    {
      addIfNotDuplicate(task);
    }
  }

  /**
   * Reports the size before running; it returns false when empty or when cancelled midway, leaving
   * the unexecuted tasks queued.
   */
  public boolean flush()
  {
    synchronized (items)
    {
      int size = items.size();
      callback.onSizeChanged(size);

      if (size == 0)
      {
        return false;
      }

      while (items.size() > 0)
      {
        if (callback.isCancelled())
        {
          return false;
        }
        Task task = items.remove(0);
        task.execute(storage);
      }
    }
    return true;
  }

  public int size()
  {
    return items.size();
  }
}
