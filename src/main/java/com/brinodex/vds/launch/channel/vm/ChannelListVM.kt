/*
 * Holds one ChannelVM for each of the scope's first four channels and keeps them in step with
 * scope events. Each channel change event is routed by the channel's probeIndex to one field of
 * the matching wrapper. Setting that field then runs the wrapper's observer, which passes the
 * value on to the channel settings. The scale stepping methods use the same field, so any
 * adjustment the wrapper writes back shows in their result.
 */
package com.brinodex.vds.launch.channel.vm

import androidx.lifecycle.ViewModel
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.ChannelChangeType
import com.brinodex.util.UnitType
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager

class ChannelListVM : ViewModel() {
    private val scope get() = ScopeManager.scopeInstrument
    /**
     * The scope's channelList needs at least four entries, or building this array throws.
     */
    val channels = arrayOf(
        ChannelVM(scope.channelList[0]),
        ChannelVM(scope.channelList[1]),
        ChannelVM(scope.channelList[2]),
        ChannelVM(scope.channelList[3])
    )

    init {
        ScopeManager.scopeInstrument.openTrigger {
            onScopeChanged(it)
        }
    }

    /**
     * 根据scope的通道变化事件就地修改相应的channels
     */
    private fun onScopeChanged(event: ChannelChangeEvent) {
        // probeIndex selects the wrapper, so it must lie in 0..3.
        val it = event.channel
        when (event.type) {
            ChannelChangeType.Display -> {
                channels[it.probeIndex].displayOn.set(it.isProbeEnabled)
            }
            ChannelChangeType.Bandwidth ->{
                channels[it.probeIndex].channelIndex.set( it.bandwidth2)
            }
            ChannelChangeType.Scale -> {
                channels[it.probeIndex].scaleField.set(it.range)
            }
            ChannelChangeType.ProbeAttenuation -> {
                // For probe attenuation the unit picks the target: V updates rangeField, A updates
                // probeRatioList, and any other unit is ignored.
                if (it.unit == UnitType.V) {
                    channels[it.probeIndex].rangeField.set(it.normalSetting)
                } else if (it.unit == UnitType.A) {
                    channels[it.probeIndex].probeRatioList.set(it.altSetting)
                }
            }

            ChannelChangeType.unit->{
                channels[it.probeIndex].unitField.set(it.unit)
            }

            ChannelChangeType.Reverse ->{
                channels[it.probeIndex].reverseOn.set(it.isInverted)
            }
            ChannelChangeType.Coupling -> {
                channels[it.probeIndex].couplingList.set(it.coupling3)
            }
            else -> {

            }
        }
    }

    /**
     * Returns true only when the scale read back after set differs from the original. If the
     * wrapper's observer resets an out-of-range 6 back to 5, for example, the result is false.
     */
    fun incrementScale(i: Int): Boolean {
        val original = channels[i].scaleField.get()
        channels[i].scaleField.set(original + 1)
        return original != channels[i].scaleField.get()
    }

    fun decrementScale(i: Int): Boolean {
        val original = channels[i].scaleField.get()
        channels[i].scaleField.set(original - 1)
        return original != channels[i].scaleField.get()
    }

    /**
     * True only when the runtime work mode is Demo.
     */
    fun isDemoMode() = RuntimeConfig.workMode == RuntimeConfig.WorkMode.Demo
}
