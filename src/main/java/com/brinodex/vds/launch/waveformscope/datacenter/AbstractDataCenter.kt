/*
 * Funnels change notices from the eight subjects in subjects to a single listener. Channel notices
 * pass straight through, while each other subject is sampled, so within a period only its latest
 * notice is forwarded and a burst collapses to one. All subscriptions go into the given
 * CompositeDisposable, so disposing it stops every delivery. state and writer are left to
 * subclasses.
 */
package com.brinodex.vds.launch.waveformscope.datacenter

import io.reactivex.disposables.CompositeDisposable
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

abstract class AbstractDataCenter(
    private val compositeDisposable: CompositeDisposable
) : DataCenter {

    /**
     * Declared above the init block, which subscribes to it; Kotlin runs initializers in textual
     * order, so moving it below would leave it null during construction.
     */
    val subjects = DataTypeSubjects()
    /**
     * Null until setListener is called; notices dispatched before then are dropped, because
     * PublishSubject does not replay them.
     */
    private var listener: ((DataType) -> Unit)? = null

    init {
        // Channel changes are forwarded at once, the others are sampled every given number of milliseconds.
        compositeDisposable.add(subjects.channelChanges.subscribe(::dispatch))
        subscribeSampled(subjects.horizontalChanges, 20, ::dispatch)
        subscribeSampled(subjects.triggerChanges, 50, ::dispatch)
        subscribeSampled(subjects.waveformChanges, 50, ::dispatch)
        subscribeSampled(subjects.cursorChanges, 100, ::dispatch)
        subscribeSampled(subjects.torviTiaChanges, 100, ::dispatch)
        subscribeSampled(subjects.backgroundChanges, 100, ::dispatch)
        subscribeSampled(subjects.mathChanges, 30, ::dispatch)
    }

    /**
     * Replaces any earlier listener; passing null silences delivery but keeps the subscriptions
     * alive.
     */
    override fun setListener(listener: ((DataType) -> Unit)?) {
        this.listener = listener
    }

    /**
     * sample emits the newest notice at the end of each period and nothing for an empty one: with
     * periodMs 50, notices at 5, 20 and 40 ms yield only the 40 ms one.
     */
    private fun subscribeSampled(
        subject: PublishSubject<DataType>,
        periodMs: Long,
        callback: (DataType) -> Unit
    ) {
        compositeDisposable.add(
            subject.sample(periodMs, TimeUnit.MILLISECONDS)
                .subscribe { dataType -> callback.invoke(dataType) }
        )
    }

    /**
     * Open so subclasses can intercept notices; channel notices arrive on the emitting thread,
     * sampled ones on RxJava's computation scheduler.
     */
    protected open fun dispatch(dataType: DataType) {
        listener?.invoke(dataType)
    }
}
