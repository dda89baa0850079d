/*
 * Supplies a channel's scale settings and turns signed pixel counts into time text by scaling
 * their magnitude by timebase.
 */
package com.brinodex.measure.result

import com.brinodex.measure.algo.vertical.PositiveIntConverter
import format.ValueFormatter
import kotlin.math.abs

interface ReadableContext {
    val decimalPlaces: Int
    val pixelScale: Float
    val timebase: Float
    val timeUnitScale: Long

    fun getTimeText(num: Int, zeroText: String = "0s"): String {
        val timeText = ValueFormatter.formatTime((abs(num) * timebase).toLong(), zeroText)
        return if (num < 0) "-$timeText" else timeText
    }

    /**
     * Formats the time of pixelScale as converted to Int by toAtLeastOne; rise and fall times
     * prefix it with <.
     */
    fun getDefaultTimeText() = getTimeText(
            PositiveIntConverter.toAtLeastOne(pixelScale)
    )

    fun getTimeTextPos(num: Int, zeroText: String = "0s"): String =
            if (num <= 0) zeroText else getTimeText(num, zeroText)

    fun pixelsToSeconds(px: Float) = px * timebase / 1_000_000_000_000
}
