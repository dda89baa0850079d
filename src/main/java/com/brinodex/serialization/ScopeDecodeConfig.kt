/*
 * Serializable per-channel decode settings: the switch, number, bus type, polarity and threshold
 * index are mutable, while the CAN and LIN settings objects are fixed references.
 */
package com.brinodex.serialization

import app.decode2.DecodeChannel
import com.brinodex.instr.scope.decode.BusType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
class ScopeDecodeConfig(
    @SerialName("switch")
    override var isEnabled: Boolean = false,
    override var number: Int = 0,
    @SerialName("type")
    override var busType: BusType = BusType.LIN,
    @SerialName("s1Offset")
    override var polarity: Int = 300,
    @SerialName("s2Offset")
    override var thresholdIndex: Int = 350,
    @SerialName("can")
    override val canSettings: ScopeBusConfigCAN = ScopeBusConfigCAN(),
    @SerialName("lin")
    override val linSettings: ScopeBusConfigLIN = ScopeBusConfigLIN()
) : DecodeChannel
