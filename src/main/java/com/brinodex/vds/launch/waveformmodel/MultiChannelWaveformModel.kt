/*
 * Holds per-channel waveform graphs in two parallel lists indexed by channel, a main list and a
 * navigation list. The graph mode sets which window each list uses: in Normal mode the main list
 * uses Full and the navigation list is not filled, and in Navigation mode the main list uses
 * Overview and the navigation list uses Extension. Each updateWaveforms call hides every graph and
 * rebuilds only the channels it is given. The getters then turn visible graphs into render
 * elements or look up single points, mostly under the same object lock as the update.
 */
package com.brinodex.vds.launch.waveformmodel

import app.chart.ChartDefine
import com.brinodex.base.ChannelType
import com.brinodex.base.GraphMode
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.ChannelInfo
import com.brinodex.instr.scope.PixelDataBuilder
import com.brinodex.util.OPoint
import com.brinodex.util.WaveGraphType
import com.brinodex.waveformbase.RenderElement
import com.brinodex.waveformbase.TypedWaveGraph
import com.brinodex.waveformbase.WaveformCurve
import com.brinodex.waveformbase.WaveformWindowType

/**
 * 多通道波形模型
 */
class MultiChannelWaveformModel(
    val channelCount: Int,
    chartDefine: ChartDefine
) : WaveformModelBase(chartDefine) {

    private var graphMode: GraphMode = GraphMode.Normal
    private var graphType: WaveGraphType = WaveGraphType.Vector

    /**
     * Entry i holds channel i; the list has channelCount entries from init on, and updateWaveforms
     * replaces entries rather than adding them.
     */
    private val channelWaveforms: MutableList<TypedWaveGraph> = mutableListOf()
    private val navigationWaveforms: MutableList<TypedWaveGraph> = mutableListOf()

    /**
     * Both lists get a graph tagged with each channel index, then the limits for the starting
     * Normal mode are applied.
     */
    init {
        for (i in 0 until channelCount) {
            channelWaveforms.add(TypedWaveGraph(i))
            navigationWaveforms.add(TypedWaveGraph(i))
        }
        updateWindowTypes()
    }

    private fun isValidChannel(i: Int): Boolean {
        return i in 0 until channelCount
    }

    /**
     * Shows the graphs whose position is below i; with i of 0 every graph is hidden, which is how
     * updateWaveforms clears the previous frame.
     */
    private fun markVisible(list: List<TypedWaveGraph>, i: Int) {
        list.forEachIndexed { index, wave ->
            wave.isVisible = index < i
        }
    }

    /**
     * Normal mode sets limits only on the main list, so the navigation list keeps whatever limits
     * it last had.
     */
    private fun updateWindowTypes() {
        when (graphMode) {
            GraphMode.Normal -> applyLimits(
                channelWaveforms,
                getLimit(WaveformWindowType.Full)
            )

            GraphMode.Navigation -> {
                applyLimits(
                    channelWaveforms,
                    getLimit(WaveformWindowType.Overview)
                )
                applyLimits(
                    navigationWaveforms,
                    getLimit(WaveformWindowType.Extension)
                )
            }
        }
    }

    /**
     * Builds the shown graph for one channel on waveform.copy(). Full takes the min pixel data,
     * Overview the max and Extension the average, each with the source's screen range, offset and
     * scale, drawn with the current graphType.
     */
    private fun configureWaveform(
        waveform: TypedWaveGraph,
        source: PixelDataBuilder,
        type: WaveformWindowType
    ): TypedWaveGraph {
        waveform.copy().let {
            it.isVisible = true
            applyLimit(it, getLimit(type))
            it.setCurve(
                when (type) {
                    WaveformWindowType.Full -> WaveformCurve(
                        data = source.getMinPixelData(),
                        screenRange = source.screenRange,
                        startOffset = source.startOffset,
                        scale = source.scale
                    )

                    WaveformWindowType.Overview -> WaveformCurve(
                        data = source.getMaxPixelData(),
                        screenRange = source.screenRange,
                        startOffset = source.startOffset,
                        scale = source.scale
                    )

                    WaveformWindowType.Extension -> WaveformCurve(
                        data = source.getAvgPixelData(),
                        screenRange = source.screenRange,
                        startOffset = source.startOffset,
                        scale = source.scale
                    )
                }, graphType
            )
            return it
        }
    }

    /**
     * Sets both the main and the navigation graph of channel i and calls reset on each. i is not
     * range-checked, so a value outside 0 until channelCount throws.
     */
    @Synchronized
    private fun applyChannelEnabled(i: Int, enabled: Boolean) {
        channelWaveforms[i].isVisible = enabled
        channelWaveforms[i].reset()
        navigationWaveforms[i].isVisible = enabled
        navigationWaveforms[i].reset()
        InstrContextLog.Trg.logd("updateChannelPath:" + navigationWaveforms[i].isVisible)
    }

    /**
     * i is the channel and i1 a position that must lie in the graph's screen range; with four
     * channels, an i of 4 or a hidden channel gives null.
     */
    @Synchronized
    fun getWaveformAt(i: Int, i1: Int): OPoint? {
        if (!isValidChannel(i)) {
            return null
        }
        return channelWaveforms[i].let {
            if (it.isVisible && it.getScreenRange().contains(i1)) {
                it.getPointAt(i1)
            } else {
                null
            }
        }
    }

    @Synchronized
    fun getNavigationWaveformAt(i: Int, i1: Int): OPoint? {
        if (!isValidChannel(i)) {
            return null
        }
        return navigationWaveforms[i].let {
            if (it.isVisible && it.getScreenRange().contains(i1)) {
                it.getPointAt(i1)
            } else {
                null
            }
        }
    }

    @Synchronized
    fun getWaveformElements(): List<Pair<ChannelType, RenderElement>> {
        return channelWaveforms
            .filter {
                it.isVisible
            }
            .map {
                // ChannelType.fromIndex must map every channel index, or the !! throws.
                ChannelType.fromIndex(it.channel)!! to it.createElement()
            }
    }

    /**
     * In Normal mode updateWaveforms leaves every navigation graph hidden, so this list stays
     * empty until Navigation mode is set.
     */
    @Synchronized
    fun getNavigationElements(): List<Pair<ChannelType, RenderElement>> {
        InstrContextLog.Trg.logd("getNormalWaveformGraphElements:" + navigationWaveforms[0].isVisible)
        return navigationWaveforms
            .filter { it.isVisible }
            .map { ChannelType.fromIndex(it.channel)!! to it.createElement() }
    }

    fun isChannelVisible(i: Int): Boolean {
        return if (isValidChannel(i)) {
            channelWaveforms[i].isVisible
        } else {
            false
        }
    }

    @Synchronized
    fun setColors(colors: List<Int>) {
        // zip stops at the shorter list: two colors with four channels recolor only channels 0 and
        // 1.
        channelWaveforms.zip(colors).forEach {
            it.first.color = it.second
        }
        navigationWaveforms.zip(colors).forEach {
            it.first.color = it.second
        }
    }

    /**
     * Takes the lock once per channel rather than once for the whole loop.
     */
    fun setAllEnabled(enabled: Boolean) {
        for (i in 0..<channelCount) {
            applyChannelEnabled(i, enabled)
        }
    }

    fun setChannelEnabled(i: Int, enabled: Boolean) {
        applyChannelEnabled(i, enabled)
    }

    /**
     * Calls reset on every hidden graph in both lists; visible graphs are left as they are.
     */
    @Synchronized
    fun refreshHidden() {
        channelWaveforms.filterNot { it.isVisible }.forEach { it.reset() }
        navigationWaveforms.filterNot { it.isVisible }.forEach { it.reset() }
    }

    /**
     * Not synchronized. Limits change at once, while which lists get filled changes from the next
     * updateWaveforms call.
     */
    fun setGraphMode(mode: GraphMode) {
        graphMode = mode
        updateWindowTypes()
    }

    @Synchronized
    fun updateWaveforms(waveforms: List<ChannelInfo>, waveGraphType: WaveGraphType) {
        graphType = waveGraphType
        markVisible(channelWaveforms, 0)
        markVisible(navigationWaveforms, 0)
        // Each ChannelInfo index must lie in 0 until channelCount; channels absent from waveforms
        // stay hidden after the clearing above.
        when (graphMode) {
            GraphMode.Normal -> {
                waveforms.forEach {
                    val index = it.index
                    channelWaveforms[index] = configureWaveform(
                        channelWaveforms[index],
                        it.unit,
                        WaveformWindowType.Full
                    )
                }
            }

            // Fills the main graph from unit in the Overview window and the navigation graph from
            // probe in the Extension window.
            GraphMode.Navigation -> {
                waveforms.forEach {
                    val index = it.index
                    channelWaveforms[index] = configureWaveform(
                        channelWaveforms[index],
                        it.unit,
                        WaveformWindowType.Overview
                    )
                    navigationWaveforms[it.index] =
                        configureWaveform(
                            navigationWaveforms[index],
                            it.probe,
                            WaveformWindowType.Extension
                        )

                }
            }
        }
    }
}
