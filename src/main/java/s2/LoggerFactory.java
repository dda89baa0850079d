/*
 * Wires a logging pipeline: a TaskQueue backed by the storage, a QueueWorker thread started here
 * to drain it, and a BaseLogger over the same queue whose log also forwards the formatted message
 * to the listener.
 */
package s2;

import i3.BaseLogger;
import i3.CommandWriter;

public class LoggerFactory {

    public static CommandWriter create(Storage storage, ConnectionState state, DataReadCallback callback, MessageListener listener) {

        // Bridges queue size events to the listener and treats a stopped connection as
        // cancellation, which makes TaskQueue.flush stop early.
        QueueCallback queueListener = new QueueCallback() {
            @Override
            public void onSizeChanged(int i) {
                listener.onSizeChanged(i);
            }

            @Override
            public boolean isCancelled() {
                return state.isStopped();
            }
        };

        // create worker queue
        TaskQueue queue = new TaskQueue(storage, queueListener);

        QueueWorker t = new QueueWorker(queue, state, callback);
        // while a read outside the queue has the device (FlowGate.runWithAcquisitionPaused), neither
        // flush nor poll
        t.setPausedCheck(() -> !state.isReady());
        t.start();

        return new BaseLogger(queue) {
            @Override
            public void log(String cmd, Object... params) {
                super.log(cmd, params);
                // Formatted separately, after super.log, only for the listener's copy of the
                // message.
                String fmt = String.format(cmd, params);
                listener.onMessage(fmt);
            }
        };
    }
}
