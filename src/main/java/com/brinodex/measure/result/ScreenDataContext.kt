/*
 * A screen-level channel context built from capture length, pixel width and time span. formatTime
 * multiplies by scale and appends unit, and the getters return precomputed values.
 */
package com.brinodex.measure.result

import com.brinodex.util.NumberFormatter

class ScreenDataContext(
    private val baseIndex: Int,
    private val dataLength: Int,
    private val screenPix: Int,
    private val timeSpan: Long,
    private val sampleInterval: Long,
    private val scale: Double,
    private val unit: String
) : ReadableChannelContext {

    override val decimalPlaces: Int get() = baseIndex
    private val step = dataLength.toFloat() / screenPix

    /**
     * Long divided by Float yields a Float: 2000 samples on 1000 pixels gives step 2.0, so a
     * timeSpan of 1000 gives 500.0.
     */
    private val pSPerData = (timeSpan / step)
    override fun formatTime(f: Float): String {
        return NumberFormatter.formatValue((f * scale)) + unit
    }

    override val timebase: Float get() {
        return pSPerData
    }

    override val timeUnitScale: Long get() {
        return sampleInterval
    }

    override val pixelScale: Float get() {
        return step
    }

    override fun toString(): String {
        return "dataLength: $dataLength, screenPix: $screenPix, step: $step, pSPerData: $pSPerData"
    }
}
