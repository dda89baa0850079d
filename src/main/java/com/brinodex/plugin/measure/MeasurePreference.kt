/*
 * Serializable plugin settings holding the switch, channel count, source and selected items, with
 * defaults that release reuses. Text is written with secondaryCodec but read with primaryCodec.
 */
package com.brinodex.plugin.measure

import com.brinodex.measure.MeasureItemChannel
import com.brinodex.measure.MeasureItemDelay
import com.brinodex.util.Codecs.primaryCodec
import com.brinodex.util.Codecs.secondaryCodec
import kotlinx.serialization.Serializable

@Serializable
data class MeasurePreference(
    var switch: Boolean = true,// 开关

    var channelCount: Int = 2,
    var source: Int = 0,

    val channelMeasureItems: List<MeasureItemChannel> = emptyList(),
    val delayMeasureItems: List<MeasureItemDelay> = emptyList()
) {
    /**
     * Encoding includes the item lists as they are at the time of the call.
     */
    fun toJson(): String {
        return secondaryCodec.encode(serializer(), this)
    }

    companion object {
        fun parse(json: String): MeasurePreference {
            return primaryCodec.decode(serializer(), json)
        }
    }
}
