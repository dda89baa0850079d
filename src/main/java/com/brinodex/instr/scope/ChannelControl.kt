/*
 * Read-and-write contract for one scope channel built on ProbeChannel, with setters for coupling,
 * probe, enable state, inversion, bandwidth, unit, range and offset.
 */
package com.brinodex.instr.scope

import com.brinodex.util.UnitType
import scope.core.ProbeChannel

interface ChannelControl : ProbeChannel {
    override val channelIndex: Int
    override val range: Int
    /**
     * Defaults to the unit inherited from ProbeChannel, so implementers need not override it.
     */
    val unit2: UnitType get() = unit

    override val normalSetting: ProbeConfig

    override val altSetting: ProbeConfig
    override val isProbeEnabled: Boolean

    val coupling3: Coupling
    fun setCoupling(coupling: Coupling)

    fun setProbe(probe: ProbeConfig)

    fun setProbeFine(probe: ProbeConfig)

    fun setEnabled(enabled: Boolean)

    fun setInverted(enabled: Boolean)
    val isInverted: Boolean

    fun setBandwidth(bandwidth: Int)

    fun setUnit(unit: UnitType)
    val bandwidth2: Int

    fun setRange(range: Int)

    fun setOffset(value: Int)
}
