/*
 * Defines the closed set of notifications MathController publishes; RefreshEvent and MathTypeEvent
 * take constructor arguments but keep no property, so subscribers can only tell their type.
 */
package com.brinodex.vds.launch.math.model

import com.brinodex.vds.launch.math.vm.MATHTYPE

sealed class MathEvent {
    class SwitchEvent(val enabled: Boolean) : MathEvent()

    class ChannelClosedEvent(val closed: Boolean) : MathEvent()

    class RefreshEvent(index: Int) : MathEvent()

    class VoltBaseEvent(val voltBase: Int) : MathEvent()

    class ScaleEvent(val scale: Int) : MathEvent()

    class MathTypeEvent(mathType: MATHTYPE) : MathEvent()

    class ReloadEvent(val reloadType: ReloadType) : MathEvent()
}
