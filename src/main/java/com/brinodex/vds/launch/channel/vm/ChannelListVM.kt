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
     * There are exactly four entries, one per scope channel. event.channel.ch indexes this array,
     * so it must be 0 to 3.
     */
    val channels = arrayOf(
        ChannelVM(scope.channelList[0]),
        ChannelVM(scope.channelList[1]),
        ChannelVM(scope.channelList[2]),
        ChannelVM(scope.channelList[3])
    )

    init {
        ScopeManager.scopeInstrument.subscribe {
            onScopeChanged(it)
        }
    }

    /**
     * 根据scope的通道变化事件就地修改相应的channels
     */
    private fun onScopeChanged(event: ChannelChangeEvent) {
        val it = event.channel
        when (event.type) {
            ChannelChangeType.Display -> {
                channels[it.ch].displayOn.set(it.isProbeEnabled)
            }
            ChannelChangeType.Bandwidth ->{
                channels[it.ch].channelIndex.set( it.getBandwidth())
            }
            ChannelChangeType.Scale -> {
                channels[it.ch].scaleField.set(it.getScale())
            }
            ChannelChangeType.ProbeAttenuation -> {
                // Volts update rangeField and amps update probeRatioList. Any other unit leaves
                // both unchanged.
                if (it.currentUnit == UnitType.V) {
                    channels[it.ch].rangeField.set(it.getRangeList())
                } else if (it.currentUnit == UnitType.A) {
                    channels[it.ch].probeRatioList.set(it.getUnitList())
                }
            }

            ChannelChangeType.unit->{
                channels[it.ch].unitField.set(it.currentUnit)
            }

            ChannelChangeType.Reverse ->{
                channels[it.ch].reverseOn.set(it.isReversed)
            }
            ChannelChangeType.Coupling -> {
                channels[it.ch].couplingList.set(it.getCoupling())
            }
            else -> {

            }
        }
    }

    /**
     * Returns whether the scale actually moved. If the settings refuse the step, the ChannelVM
     * scaleField observer restores the accepted value. The read-back then equals the original and
     * the result is false.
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

    fun isDemoMode() = RuntimeConfig.workMode == RuntimeConfig.WorkMode.Demo
}
