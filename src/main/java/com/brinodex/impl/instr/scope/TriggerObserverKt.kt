/*
 * Builds an observable-delegate callback that ignores the property and both values and posts a
 * trigger Type change for the given trigger.
 */
package com.brinodex.impl.instr.scope

import kotlin.reflect.KProperty
import scope.trigger.TriggerConfig

fun <T> createTriggerObserver(trigger: TriggerConfig): (KProperty<*>, T, T) -> Unit {
    return { _, _, _ ->
        TriggerChangeNotifier.notifyTriggerChanged(trigger)
    }
}
