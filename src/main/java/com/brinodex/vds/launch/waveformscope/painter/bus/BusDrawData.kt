/*
 * Bundles one channel's inputs for drawBus: baseline y, frames with bitLength, and paints.
 */
package com.brinodex.vds.launch.waveformscope.painter.bus

import android.graphics.Paint
import com.brinodex.vds.domain.BusPacket

data class BusDrawData(
    val disPlay: Boolean,
    val offset: Float,
    val data: BusPacket,
    val headTextPaint: Paint,
    val linePaint: Paint,
)
