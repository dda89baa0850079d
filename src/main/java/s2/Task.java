/*
 * Queued unit of work, executed against storage when TaskQueue flushes.
 */
package s2;

public interface Task
{
    boolean isDuplicateOf(Task task);
    void execute(Storage storage);
}
