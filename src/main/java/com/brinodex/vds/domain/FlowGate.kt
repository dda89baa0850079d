/*
 * Holds three connection flags that ConnectionState reads: isStopped returns locked, isReady
 * returns acquiring and hasItems returns autoRefresh. Only runWithAcquisitionPaused changes
 * acquiring, and only for a while.
 */
package com.brinodex.vds.domain

import s2.ConnectionState

class FlowGate : ConnectionState {
    private var locked: Boolean = false
    private var acquiring: Boolean = true
    private var autoRefresh: Boolean = true

    override fun isStopped(): Boolean {
        return locked
    }

    override fun isReady(): Boolean = acquiring

    override fun hasItems(): Boolean {
        return autoRefresh
    }

    fun setLocked(value: Boolean) {
        locked = value
    }

    fun setAutoRefresh(value: Boolean) {
        autoRefresh = value
    }

    /**
     * Clears acquiring, waits 500 ms on the calling thread, runs fn and then restores the earlier
     * value. The restore is not in a finally block, so an exception from fn leaves acquiring
     * false.
     */
    fun runWithAcquisitionPaused(fn: () -> Unit) {
        val temp = acquiring
        acquiring = false
        Thread.sleep(500)
        fn()
        acquiring = temp
    }
}
