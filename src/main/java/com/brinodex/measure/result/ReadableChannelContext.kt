/*
 * Adds signed time text: a count's magnitude is scaled to seconds, formatted with an s suffix, and
 * given a minus sign when negative.
 */
package com.brinodex.measure.result

import kotlin.math.abs

interface ReadableChannelContext : ReadableContext {

    fun formatTime(time: Float): String

    fun formatSignedTime(num: Int): String {
        val ps = abs(num) * timebase / 1_000_000_000_000
        val t2 = formatTime(ps) + "s"
        return if (num < 0) "-$t2" else t2
    }

}
