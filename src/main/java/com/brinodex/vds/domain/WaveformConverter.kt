/*
 * Wraps one channel's data as a PixelDataBuilder. It takes display values or raw samples, copies
 * them into a pooled short array, and pairs a screen span built from screenRange's start and
 * length with a data span over all values.
 */
package com.brinodex.vds.domain

import app.buffer.PooledShortArray
import com.brinodex.instr.scope.PixelDataBuilder
import com.brinodex.util.Span
import com.brinodex.vds.waveform.WaveformChannelData

object WaveformConverter {
    fun toScopeWaveform(channelData : WaveformChannelData,useDisplayValues: Boolean): PixelDataBuilder {
        return buildScopeWaveform(channelData,useDisplayValues)
    }

    private fun buildScopeWaveform(cd: WaveformChannelData,useDisplayValues: Boolean): PixelDataBuilder {
        val data = if (useDisplayValues) {
            cd.displayValues
        } else {
            cd.samples
        }
        ScopeDataLog.Transform.logi("screenRange: ${cd.screenRange}, data: ${data.size}")
        val pixels = PooledShortArray.ShortArrayFactory(data.size).createFrom(data)
        val range = cd.screenRange
        val start = range.start
        // the screen span is given as start and length
        val screenSpan = Span.FirstSpan(start, range.end - start)
        val dataSpan = Span.SecondSpan(0, data.size)
        return PixelDataBuilder(pixels, screenSpan, dataSpan, 0f, 0f)
    }
}
