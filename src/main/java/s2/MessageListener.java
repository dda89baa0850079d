/*
 * Receives queue size updates and each formatted log message from LoggerFactory.
 */
package s2;

public interface MessageListener {
    void onSizeChanged(int size);
    void onMessage(String str);
}
