/*
 * Posts a TriggerChangeEvent of type Type on ScopeEvents for the given trigger; observers built by
 * createTriggerObserver call this on each assignment.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.trigger.TriggerChangeType
import app.scope.ScopeEvents
import scope.trigger.TriggerChangeEvent
import scope.trigger.TriggerConfig

object TriggerChangeNotifier {
    fun notifyTriggerChanged(trigger: TriggerConfig) {
        ScopeEvents.post(TriggerChangeEvent(trigger, TriggerChangeType.Type))
    }
}
