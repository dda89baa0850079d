/*
 * Millisecond wall-clock stopwatch: start and stop record timestamps, elapsed subtracts them, and
 * stopAndElapsed reads a lap and then restarts.
 */
package com.brinodex.util;

import java.util.Calendar;

public class StopWatch {
    private long startTime;
    private long stopTime;

    public long stopAndElapsed() {
        stop();
        long elapsed = elapsed();
        // Restarting right after reading makes consecutive calls measure back-to-back laps;
        // start() must have run before the first call.
        start();
        return elapsed;
    }

    public long elapsed() {
        return stopTime - startTime;
    }

    public void start() {
        startTime = Calendar.getInstance().getTimeInMillis();
    }

    public void stop() {
        stopTime = Calendar.getInstance().getTimeInMillis();
    }
}
