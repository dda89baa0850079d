/*
 * Serializable decode setup holding a main and a sub channel configuration plus trigger levels;
 * getThresholds hands back the levels list unchanged.
 */
package com.brinodex.serialization

import app.decode2.DecodeChannel
import app.decode2.DecodeSetup
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable
import scope.trigger.TriggerLevel

@Serializable
class ScopeDecode(
    @SerialName("s1") override val subChannel: ScopeDecodeConfig = ScopeDecodeConfig(),
    @SerialName("s2") override val mainChannel: ScopeDecodeConfig = ScopeDecodeConfig(),
    @SerialName("levels") val levels: List<TrgLevel> = (0 until TriggerLevel.count)
        .map { TrgLevel(it) }
) : DecodeSetup{

    override fun getThresholds() = levels

    override fun setThreshold(bus: DecodeChannel, threshold: Double) {
    }

    override fun setPolarity(bus: DecodeChannel, polarity: Int) {
    }

    override fun setMainChannel(bus: DecodeChannel) {}
    override fun setSubChannel(bus: DecodeChannel) {}
}
