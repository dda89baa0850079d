/*
 * Keeps the latest channel waveform elements and passes each one to a WaveformRenderer on draw.
 * updateGraphElements replaces the list while holding a lock on the list itself, and draw takes
 * the same lock, so a frame never sees a half-replaced list.
 */
package com.brinodex.vds.launch.waveformscope.painter

import android.graphics.Canvas
import com.brinodex.instr.InstrContextLog
import com.brinodex.waveformbase.RenderElement
import com.brinodex.waveformbase.WaveformRenderer

class WaveformPainter : PainterBase() {
    val renderer = WaveformRenderer()
    //保存所有波形元素
    val graphElements = mutableListOf<Pair<com.brinodex.base.ChannelType, RenderElement>>()

    override fun draw(canvas: Canvas) {
        synchronized(graphElements) {
            graphElements.forEach {
                renderer.draw(canvas, it.second)
            }
        }
    }

    fun updateGraphElements(elements: List<Pair<com.brinodex.base.ChannelType, RenderElement>>) {
        InstrContextLog.Trg.logd("setGraphElement:${elements.size}")
        synchronized(graphElements) {
            graphElements.clear()
            graphElements.addAll(elements)
        }
    }
}
