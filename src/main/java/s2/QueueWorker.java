package s2;

import r2.Supplier;

import java.util.LinkedList;

class QueueWorker extends Thread {

    /**
     * Tasks run on this worker thread while holding the list's own lock.
     */
    private LinkedList<Runnable> tasks = new LinkedList<>();
    private ConnectionState state;
    private TaskQueue queue;
    private DataReadCallback callback;
    private Supplier<Boolean> pausedCheck;

    public QueueWorker(TaskQueue queue, ConnectionState state, DataReadCallback callback) {
        this.queue = queue;
        this.state = state;
        this.callback = callback;
    }

    private void drainTasks() {
        synchronized (tasks) {
            while (tasks.size() > 0) {
                Runnable task = tasks.poll();
                task.run();
            }
        }
    }

    public void run() {
        // if the underlying state has been stopped
        // then stop the thread
        try {
            while (true) {
                drainTasks();

                // Stop is checked after draining, so queued tasks still run before the thread
                // exits.
                if (state.isStopped()) break;
                // While paused, continue skips every sleep and goes straight back to draining and
                // the stop check.
                if (this.pausedCheck != null && this.pausedCheck.get()) continue;

                onIdle();

                // flush all outstanding items of the queue
                if (state.hasItems()) {
                    // hasItems on the state decides whether to flush, not the queue's own size.
                    // After a flush that ran tasks the loop waits 100 ms; with no items it waits
                    // 1000 ms.
                    boolean flushed = this.queue.flush();

                    // if items were flushed, then sleep a little bit
                    if (flushed) Thread.sleep(100);
                }
                else {
                    Thread.sleep(1000);
                }

                // if the connection is not ready, then don't sample
                if (state.isReady() == false) {
                    // When not ready, it waits 50 ms more and skips the empty-queue callback.
                    Thread.sleep(50);
                    continue;
                }

                if (this.queue.size() == 0) {
                    // Fires on every ready round while the queue stays empty, not just once.
                    callback.onRead();
                }

                // allow it to wait before the next round
                Thread.sleep(100);
            }

        } catch (InterruptedException e) {
            // aborted thread
            e.printStackTrace();
        }
    }

    void setPausedCheck(Supplier<Boolean> pausedCheck) {
        this.pausedCheck = pausedCheck;
    }

    protected void onIdle() {
        // Hook for subclasses.
    }
}
