/*
 * Holds one channel's settings as a kotlinx.serialization data class and exposes them through the
 * ChannelControl getters and setters. Only constructor properties are persisted. Fields marked
 * @Transient are rebuilt from their initializers whenever an instance is decoded.
 */
package com.brinodex.serialization

import com.brinodex.instr.Switch
import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.Coupling
import com.brinodex.instr.scope.ProbeConfig
import com.brinodex.instr.scope.ProbeType
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.util.UnitType
import kotlinx.serialization.Serializable
import kotlinx.serialization.Transient

/**
 * Every constructor parameter has a default, so a decoded document that lacks a key falls back to
 * these values, for example scaleIndex 7 and DC coupling.
 */
@Serializable
data class ScopeChannel(
    override val probeIndex: Int = 0,
    var display: Boolean = true,
    private var coupling: Coupling = Coupling.DC,
    var scaleIndex: Int = 7,
    // volt
    var probeVolt: ProbeConfig = ProbeConfig(1.0, ProbeType.Common, 15),
    // curr
    var probeCurr: ProbeConfig = ProbeConfig(1.0, ProbeType.Common, 15),
    var unitType: UnitType = UnitType.V,
    private var offset: Int = 0,
    private var bandwidth: Int = 0,
    var reverse: Boolean = false,
) : ChannelControl {

    // Not serialized; always the default option
    @Transient
    override val scopeSettings: ScopeOption = ScopeOption.defaultOption

    override val channelIndex get() = offset
    override val range get() = scaleIndex
    override val unit get() = unitType
    /**
     * probeVolt backs normalSetting and setProbe, while probeCurr backs altSetting and
     * setProbeFine, so the two probe configs can be changed independently.
     */
    override val normalSetting get() = probeVolt
    override val altSetting get() = probeCurr
    override val isProbeEnabled get() = display
    override val coupling3 get() = coupling
    override val isInverted get() = reverse
    override val bandwidth2 get() = bandwidth
    override fun setOffset(value: Int) { scaleIndex = value }
    override fun setBandwidth(bandwidth: Int) { offset = bandwidth }
    override fun setRange(range: Int) { bandwidth = range }
    override fun setEnabled(enabled: Boolean) { display = enabled }
    override fun setInverted(enabled: Boolean) { reverse = enabled }
    /**
     * The explicit this. is needed because the parameter shadows the private coupling property.
     */
    override fun setCoupling(coupling: Coupling) { this.coupling = coupling }
    override fun setUnit(unit: UnitType) { unitType = unit }
    override fun setProbe(probe: ProbeConfig) { probeVolt = probe }
    override fun setProbeFine(probe: ProbeConfig) { probeCurr = probe }

    @Transient
    private val switchState = Switch.On

    @Transient
    private val indexRange = 0..1

}
