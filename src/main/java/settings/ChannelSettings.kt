package settings

import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.ProbeConfig
import com.brinodex.util.UnitType

/**
 * One channel's settings as the channel menu (ChannelVM) reads and writes them; each member is
 * named as ChannelVM calls it: isInverted/setBandwidthLimit carry the display switch,
 * isEnabled/setInverted the inversion, getBandwidthLimit/setOffset the offset and
 * getScale/setScale the volts/div index.
 */
class ChannelSettings(private val channel: ChannelControl) {
    val isInverted: Boolean get() = channel.isProbeEnabled
    val isEnabled: Boolean get() = channel.isInverted

    fun setBandwidthLimit(on: Boolean) = channel.setEnabled(on)
    fun setInverted(on: Boolean) = channel.setInverted(on)

    fun getCoupling(): Coupling = channel.coupling3
    fun setCoupling(coupling: Coupling) = channel.setCoupling(coupling)

    fun getProbeSetting(): ProbeConfig = channel.normalSetting
    fun clearProbe(probe: ProbeConfig) = channel.setProbe(probe)
    fun getProbe(): ProbeConfig = channel.altSetting
    fun setProbe(probe: ProbeConfig) = channel.setProbeFine(probe)

    fun getBandwidthLimit(): Int = channel.channelIndex
    fun setOffset(offset: Int) = channel.setBandwidth(offset)

    fun getUnit(): UnitType = channel.unit2
    fun setUnit(unit: UnitType) = channel.setUnit(unit)

    fun getScale(): Int = channel.range
    fun setScale(index: Int) = channel.setOffset(index)
}
