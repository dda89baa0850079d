/*
 * Connection status flags polled by the worker loop and the queue callback.
 */
package s2;

public interface ConnectionState {
    boolean isStopped();
    boolean isReady();
    boolean hasItems();
}
