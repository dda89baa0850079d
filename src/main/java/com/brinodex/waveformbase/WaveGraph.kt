/*
 * Common base for the graphs: identity and display settings, plus a clamp range that scaleY
 * applies to raw sample values before they become y coordinates.
 */
package com.brinodex.waveformbase

import com.brinodex.util.NumberUtils
import com.brinodex.util.WaveGraphType

//type-awared
abstract class WaveGraph(
    val channel: Int,
    var color: Int,
    var isVisible: Boolean,
    var type: WaveGraphType,
    val tag: String
) {
    // clamp range for sample values
    protected var rangeMin: Int = 0
        private set
    protected var rangeMax: Int = 0
        private set

    protected fun scaleY(value: Int): Float {
        return NumberUtils.clampInt(value, rangeMin, rangeMax).toFloat()
    }

    fun setRange(min: Int, max: Int) {
        rangeMin = min
        rangeMax = max
    }
}
