/*
 * Samples plus the screen span they fill; a scale above 1.0005 switches TypedWaveGraph to sparse
 * dotted sampling.
 */
package com.brinodex.waveformbase

import app.buffer.PooledIntArray
import com.brinodex.util.Span

data class WaveformCurve(
    val data: PooledIntArray,
    val screenRange: Span.FirstSpan,
    val startOffset: Float,
    val scale: Float
) {
    val isDotted: Boolean get() = scale > 1.000_5
}
