/*
 * Holds the time-trigger settings for one ScopeTriggerImpl. Coupling, the time condition and
 * polarity are observable delegates. Their observer posts a trigger Type change event on every
 * assignment, even when the value does not change. Pulse width instead is clamped to the trigger's
 * timeRange and reported through trigger.notifyTimeChanged.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.trigger.Polarity
import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling
import com.brinodex.instr.scope.trigger.TimeCondition
import com.brinodex.util.NumberUtils.clampToOrderedRange
import kotlin.properties.Delegates
import scope.trigger.TimeTrigger

internal class ScopeTriggerState(private val trigger: ScopeTriggerImpl) : TimeTrigger {
    override var coupling: ScopeTriggerCoupling by Delegates.observable(
        ScopeTriggerCoupling.DC,
        createTriggerObserver(
            trigger
        )
    )
    private var timeCondition: TimeCondition by Delegates.observable(
        TimeCondition.LessThan,
        createTriggerObserver(
            trigger
        )
    )

    /**
     * The initial pulse width is read once from trigger.timeBase at construction and is not
     * clamped.
     */
    private var time = trigger.timeBase

    override var polarity: Polarity by Delegates.observable(Polarity.Positive, createTriggerObserver(trigger))

    override var condition: TimeCondition
        get() = timeCondition
        set(value) {
            timeCondition = value
        }

    override var pulseWidth: Long
        get() = time
        set(value) {
            time = clampToOrderedRange(trigger.timeRange, value)
            trigger.notifyTimeChanged()
        }
}
