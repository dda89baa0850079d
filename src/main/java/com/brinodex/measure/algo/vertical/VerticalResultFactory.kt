/*
 * Builds a VerticalResult from channel info and three partial results, and converts integers to
 * and from a fixed-point form with 7 fractional bits.
 */
package com.brinodex.measure.algo.vertical

object VerticalResultFactory {
    fun createResult(
        channelMeasureInfo: ChannelMeasureInfo,
        v1: VerticalResults1,
        v2: VerticalStatistics,
        v3: VerticalEdgeResult
    ): VerticalResult {
        return VerticalResult(
            offsetOfAdcData = channelMeasureInfo.offsetOfAdcData,
            dataLength = channelMeasureInfo.dataLength,
            v1,
            v2,
            v3
        )
    }


    /**
     * Both functions shift the magnitude and then restore the sign, so rounding is toward zero:
     * -200 becomes -1, not -2.
     */
    fun fromFixedPoint( raw: Int): Int= if (raw >= 0) raw shr 7 else -(-raw shr 7)
    fun toFixedPoint( value: Int): Int =if(value>=0) value shl 7 else -(-value shl 7)
}
