/*
 * Throttles work: schedule stores the latest action and emits a signal, and sample runs the
 * pending action at most once per period, on the given scheduler if there is one.
 */
package com.brinodex.util

import io.reactivex.Scheduler
import java.util.concurrent.TimeUnit

class SampledRunner(period:Long, unit:TimeUnit, scheduler: Scheduler?=null) {
    private val trigger = io.reactivex.subjects.PublishSubject.create<Int>()
    private var pendingAction: Runnable? = null

    init {
        var obs = trigger.sample(period, unit)
        scheduler?.let {
            obs = obs
                .observeOn(it)
        }
        obs
            .subscribe {
                // Only the most recently stored action runs, so actions scheduled earlier in the
                // same period are replaced without running.
                pendingAction?.run{
                    val it = this
                    it.run()
                }
            }
    }

    fun schedule(r:()->Unit)  {
        pendingAction = Runnable(r)
        trigger.onNext(1)
    }
}
