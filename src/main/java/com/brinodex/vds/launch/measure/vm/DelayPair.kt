/*
 * Tells whether a delay runs from an analog channel to the Math channel. That choice decides which
 * cached result set supplies the delay's value.
 */
package com.brinodex.vds.launch.measure.vm

import com.brinodex.base.ChannelType
import com.brinodex.measure.MeasureItemDelay

fun MeasureItemDelay.isMathPair(): Boolean {
    val (f, s) = channels
    return ChannelType.analog.contains(ChannelType.fromIndex(f.channel))
            && ChannelType.fromIndex(s.channel) == ChannelType.Math
}
