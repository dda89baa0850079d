/*
 * Holds per-channel and delay measurement results and looks them up, substituting NoDelayResult
 * for any missing entry.
 */
package com.brinodex.measure.result

import com.brinodex.measure.MeasureItemChannel
import com.brinodex.measure.MeasureItemDelay

class MeasureResults(
    val channelMaps: Map<Int, Map<MeasureItemChannel, MeasureResult<*>>>,
    val delayMap: Map<MeasureItemDelay, MeasureResult<*>>
) {
    /**
     * Two-level lookup: the outer map is keyed by channel index, the inner map by a
     * MeasureItemChannel built from that same channel and type.
     */
    fun getChannelResult(channel: Int, type: MeasureType): MeasureResult<*> {
        return channelMaps[channel]?.get(MeasureItemChannel(channel, type))
            ?: NoDelayResult
    }

    fun getDelayResult(type: MeasureItemDelay): MeasureResult<*> {
        return delayMap[type] ?: NoDelayResult
    }
}
