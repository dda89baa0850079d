/*
 * Read-only view of waveform data as pairs of channel and render element, held in three lists,
 * plus maps of each channel's scale and offset ranges chosen by an index.
 */
package com.brinodex.vds.launch.waveformscope.datacenter

import com.brinodex.base.ChannelType
import com.brinodex.waveformbase.RenderElement
import app.chart.ChartDefine

interface WaveformState {
    val waveformConfig: ChartDefine
    val visibleWaveforms: List<Pair<ChannelType, RenderElement>>
    val enabledWaveforms: List<Pair<ChannelType, RenderElement>>
    fun getWaveformScales(index: Int): Map<ChannelType, IntRange>
    fun getWaveformOffsets(index: Int): Map<ChannelType, IntRange>
    val waveforms: List<Pair<ChannelType, RenderElement>>
}
