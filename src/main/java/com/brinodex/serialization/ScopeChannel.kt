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
 * Fields missing from decoded data take these defaults. The transient fields are never written or
 * read, so after decoding they keep their initial values.
 */
@Serializable
data class ScopeChannel(
    override val ch: Int = 0,
    override var display: Boolean = true,
    override var coupling: Coupling = Coupling.DC,
    override var scaleIndex: Int = 7,
    // volt
    override var probeVolt: ProbeConfig = ProbeConfig(1.0, ProbeType.Common, 15),
    // curr
    override var probeCurr: ProbeConfig = ProbeConfig(1.0, ProbeType.Common, 15),
    override var unit: UnitType = UnitType.V,
    override var offset: Int = 0,
    override var bandwidth: Int = 0,
    override var reverse: Boolean = false,
) : ChannelControl {

    // Not serialized; always the default option
    @Transient
    override val option: ScopeOption = ScopeOption.defaultOption()

    /**
     * Transient, so every instance, built or decoded, holds Switch.On here.
     */
    @Transient
    private val switchState = Switch.On

    @Transient
    private val indexRange = 0..1

}
