/*
 * Carries one channel's screen samples, ADC average and offset. At construction, offsetData
 * subtracts the offset from every sample, so a sample of 300 with offset 256 becomes 44.
 */
package com.brinodex.measure.algo.vertical

import com.brinodex.measure.channelLabel

data class ChannelMeasureInfo(
    val channel: Int,
    val dataToScreen: ShortArray,
    // in adc value
    val averageOfAdcData: Float,
    // in adc value
    val offsetOfAdcData: Int,
    val dataLength: Int,
    val scale: Float
) {
    val offsetData: IntArray = dataToScreen.map { it - offsetOfAdcData }.toIntArray()
    val name:String=channelLabel(channel)

    override fun toString(): String {
        return "name: $name, " +
            "channel: $channel, " +
            "offsetOfAdcData: $offsetOfAdcData, " +
            "averageOfAdcData: $averageOfAdcData, "
    }
}
