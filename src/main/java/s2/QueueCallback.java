/*
 * Lets TaskQueue report its size and ask whether flushing should stop.
 */
package s2;

public interface QueueCallback {
    boolean isCancelled();
    void onSizeChanged(int size);
}
