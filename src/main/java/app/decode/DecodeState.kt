/*
 * Lists the states a decode view can be in: idle, cleared, or carrying a bus or trigger change
 * event.
 */
package app.decode

import app.decode2.DecodeChangeEvent
import scope.trigger.TriggerChangeEvent

sealed class DecodeState {
    object Idle : DecodeState()
    class BusEvent(val event: DecodeChangeEvent) : DecodeState()
    class TriggerEvent(val event: TriggerChangeEvent) : DecodeState()
    object Cleared : DecodeState()
}
