package app.scope.channel

import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.ProbeConfig
import com.brinodex.instr.scope.ChannelControl as InstrChannelControl
import com.brinodex.util.UnitType

/**
 * Thin wrapper over the instrument channel. Every getter reads live from it and every setter
 * writes straight through, so nothing is cached here.
 */
class ChannelControl(private val channel: InstrChannelControl) {
    val offset: Int get() = channel.offset

    val coupling: Coupling get() = channel.coupling

    val isEnabled: Boolean get() = channel.isEnabled

    val probe: ProbeConfig get() = channel.probe
    /**
     * probe and probeSetting are separate properties on the channel, each read and written on its
     * own.
     */
    val probeSetting: ProbeConfig get() = channel.probeSetting
    val isInverted: Boolean get() = channel.isInverted

    val scale: Int get() = channel.scale

    val unit: UnitType get() = channel.unit

    fun setOffset(offset: Int) {
        channel.offset = offset
    }

    fun setCoupling(coupling: Coupling) {
        channel.coupling = coupling
    }

    fun setEnabled(enabled: Boolean) {
        channel.isEnabled = enabled
    }

    fun setProbe(probe: ProbeConfig) {
        channel.probe = probe
    }

    fun setProbeSetting(probe: ProbeConfig) {
        channel.probeSetting = probe
    }

    fun setInverted(inverted: Boolean) {
        channel.isInverted = inverted
    }

    fun setScale(scale: Int) {
        channel.scale = scale
    }

    fun setUnit(unit: UnitType) {
        channel.unit = unit
    }
}
