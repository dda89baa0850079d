package com.brinodex.serialization

import app.decode2.DecodeChannel
import app.decode2.DecodeSetup
import app.math.MathUtils
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import scope.trigger.TriggerLevel

/**
 * Missing keys fall back to defaults when decoding; levels then holds one TrgLevel for each value
 * MathUtils.span yields up to TriggerLevel.count().
 */
@Serializable
class ScopeDecode(
    @SerialName("s1") override val s1: ScopeDecodeConfig = ScopeDecodeConfig(),
    @SerialName("s2") override val s2: ScopeDecodeConfig = ScopeDecodeConfig(),
    @SerialName("levels") override val levels: List<TrgLevel> = MathUtils.span(0, TriggerLevel.count())
        .map { TrgLevel(it) }
) : DecodeSetup{

    override fun setThreshold(bus: DecodeChannel, threshold: Double) {
    }

    override fun setPolarity(bus: DecodeChannel, polarity: Int) {
    }

    override fun setMainChannel(bus: DecodeChannel) {}
    override fun setSubChannel(bus: DecodeChannel) {}
}
