/*
 * Adapts an instrument channel object into a set of named properties and setters. The class keeps
 * no state of its own. Every getter reads the wrapped channel on each access, and every setter
 * forwards its argument unchanged in a single call. The values seen here therefore always match
 * what the wrapped object reports at that moment.
 */
package app.scope.channel

import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.ProbeConfig
import com.brinodex.instr.scope.ChannelControl as InstrChannelControl
import com.brinodex.util.UnitType

class ChannelControl(private val channel: InstrChannelControl) {
    val offset: Int get() = channel.channelIndex

    val coupling: Coupling get() = channel.coupling3

    val isEnabled: Boolean get() = channel.isProbeEnabled

    /**
     * These are two separate ProbeConfig values. setProbe and setProbeSetting each forward to a
     * different call on the wrapped channel.
     */
    val probe: ProbeConfig get() = channel.normalSetting
    val probeSetting: ProbeConfig get() = channel.altSetting
    val isInverted: Boolean get() = channel.isInverted

    val scale: Int get() = channel.range

    val unit: UnitType get() = channel.unit

    val bandwidth: Int get() = channel.bandwidth2

    fun setOffset(offset: Int) {
        channel.setBandwidth(offset)
    }

    fun setCoupling(coupling: Coupling) {
        channel.setCoupling(coupling)
    }

    fun setEnabled(enabled: Boolean) {
        channel.setEnabled(enabled)
    }

    fun setProbe(probe: ProbeConfig) {
        channel.setProbe(probe)
    }

    fun setProbeSetting(probe: ProbeConfig) {
        channel.setProbeFine(probe)
    }

    fun setInverted(inverted: Boolean) {
        channel.setInverted(inverted)
    }

    fun setScale(scale: Int) {
        channel.setOffset(scale)
    }

    fun setUnit(unit: UnitType) {
        channel.setUnit(unit)
    }

    fun setBandwidth(bandwidth: Int) {
        channel.setRange(bandwidth)
    }
}
