/*
 * The one method BaseLogger uses to hand each built task onward.
 */
package s2;

public interface TaskSink {
    void add(Task task);
}
