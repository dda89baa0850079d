/*
 * Per-index waveform display flags and intensity, all starting hidden, zero and unhighlighted.
 */
package com.brinodex.vds.launch.graph.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt

class WaveformDisplayState(val index: Int) {
    val visible: ObservableBoolean = ObservableBoolean(false)
    val intensity: ObservableInt = ObservableInt(0)
    val highlighted: ObservableBoolean = ObservableBoolean(false)
}
