/*
 * Keeps the trigger slope in a private field and, on each write, reports the change through
 * TriggerChangeNotifier and then an event posted on ScopeEvents.
 */
package com.brinodex.impl.instr.scope

import app.scope.ScopeEvents
import com.brinodex.instr.scope.trigger.SlopeType
import com.brinodex.instr.scope.trigger.TriggerChangeType
import scope.trigger.SlopeSetting
import scope.trigger.TriggerChangeEvent

class SlopeSettings(
    private val trigger: ScopeTriggerImpl
) : SlopeSetting {
    private var slopeType: SlopeType = SlopeType.Raise

    override var slope: SlopeType
        get() = slopeType
        set(value) {
            // No equality check: assigning the current slope still fires both notifications.
            slopeType = value
            TriggerChangeNotifier.notifyTriggerChanged(trigger)
            ScopeEvents.post(TriggerChangeEvent(trigger, TriggerChangeType.Level))
        }
}
