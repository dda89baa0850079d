package s2;

/**
 * QueueWorker calls onRead whenever its command queue is empty, to read the next data.
 */
public interface DataReadCallback {
    void onRead();
}
