/*
 * Keys the measurement menu entries: a channel measure type, delay, or phase.
 */
package com.brinodex.vds.launch.measure

import com.brinodex.measure.result.MeasureType

sealed class MeasureKey {
    data class ChannelT(val type: MeasureType) : MeasureKey()
    object DelayKey : MeasureKey()
    object PhaseKey : MeasureKey()
}
