package com.brinodex.vds.launch.waveformscope.datacenter

import com.brinodex.base.ChannelType
import com.brinodex.waveformbase.RenderElement
import app.math.f_2
import app.chart.a_2

interface WaveformState {
    val waveformConfig: a_2
    val visibleWaveforms: List<Pair<ChannelType, RenderElement>>
    val enabledWaveforms: List<Pair<ChannelType, RenderElement>>
    /**
     * Looked up by index, and returns one entry per channel type.
     */
    fun getWaveformScales(index: Int): Map<ChannelType, f_2>
    fun getWaveformOffsets(index: Int): Map<ChannelType, f_2>
    val waveforms: List<Pair<ChannelType, RenderElement>>
}
