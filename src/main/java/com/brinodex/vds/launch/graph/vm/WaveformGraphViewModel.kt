/*
 * Merges render elements from the multi-channel, reference and math waveform models into the lists
 * WaveformState asks for, rebuilding and re-sorting them by RuntimeConfig channel order on every
 * read. The range methods sample each trace across a 21-pixel window around a given x and report
 * its lowest and highest y per channel type, using getNavigationWaveformAt points for offsets and
 * getWaveformAt points for scales.
 */
package com.brinodex.vds.launch.graph.vm

import app.chart.ChartDefine
import com.brinodex.base.ChannelType
import com.brinodex.instr.InstrContextLog
import com.brinodex.vds.launch.waveformmodel.ComputedWaveformModel
import com.brinodex.vds.launch.waveformmodel.MultiChannelWaveformModel
import com.brinodex.vds.launch.waveformmodel.RefWaveformModel
import com.brinodex.vds.launch.waveformscope.datacenter.WaveformState
import com.brinodex.waveformbase.RenderElement

class WaveformGraphViewModel(
    private val channelWaveformModel: MultiChannelWaveformModel,
    private val refWaveformModel: RefWaveformModel,
    private val mathWaveformModel: ComputedWaveformModel,
) : WaveformState {

    override val waveformConfig: ChartDefine
        get() = com.brinodex.vds.launch.model.RuntimeConfig.waveformDefaults

    /**
     * Math comes first, then channel navigation elements, then references; sortedWith is stable,
     * so pairs whose channel types tie keep that order.
     */
    override val waveforms: List<Pair<ChannelType, RenderElement>>
        get() {
            val mathElements = mathWaveformModel.getWaveformModel()?.let {
                listOf(ChannelType.Math to it)
            } ?: emptyList()
            val channelElements = channelWaveformModel.getNavigationElements()
            val refElements = refWaveformModel.getRefWaveforms()

            val combinedElements = buildList {
                addAll(mathElements)
                addAll(channelElements)
                addAll(refElements)
            }.sortedWith(NormalGraphOrderComparator())

            // The logged count covers channel elements only, not math or reference ones.
            InstrContextLog.Trg.logd("getNormalWaveformGraphElements:${channelElements.size}")

            return combinedElements
        }

    /**
     * Same merge as waveforms, but takes the channels' waveform elements instead of their
     * navigation elements.
     */
    override val enabledWaveforms: List<Pair<ChannelType, RenderElement>>
        get() {
            val mathElements = mathWaveformModel.getWaveformModel()?.let {
                listOf(ChannelType.Math to it)
            } ?: emptyList()
            val channelElements = channelWaveformModel.getWaveformElements()
            val refElements = refWaveformModel.getRefWaveforms()

            val combinedElements = buildList {
                addAll(mathElements)
                addAll(channelElements)
                addAll(refElements)
            }.sortedWith(GraphOrderComparator())

            return combinedElements
        }

    /**
     * Only analog channel elements, with no math or reference traces.
     */
    override val visibleWaveforms: List<Pair<ChannelType, RenderElement>>
        get() {
            val channelElements = channelWaveformModel.getWaveformElements()
            return buildList {
                addAll(channelElements)
            }.sortedWith(ChannelOrderComparator())
        }

    override fun getWaveformScales(centerX: Int): Map<ChannelType, IntRange> {
        return collectChannelRanges(centerX, false)
    }

    override fun getWaveformOffsets(centerX: Int): Map<ChannelType, IntRange> {
        return collectChannelRanges(centerX, true)
    }

    /**
     * The window is centerX-10 through centerX+10 inclusive; for centerX 100 that is x 90..110, 21
     * samples. Each trace seeds min and max from its centre point, so a trace with no centre point
     * is absent from the map, and the centre is read again inside the loop.
     */
    private fun collectChannelRanges(centerX: Int, isOffset: Boolean): Map<ChannelType, IntRange> {
        val startX = centerX - 10
        val endX = centerX + 10
        val rangeX = IntRange(startX, endX)
        val result = mutableMapOf<ChannelType, IntRange>()

        // Process analog channels
        (0 until channelWaveformModel.channelCount).forEach { channelIndex ->
            if (channelWaveformModel.isChannelVisible(channelIndex)) {
                // Offsets read navigation points and scales read regular points; hidden channels
                // are skipped entirely.
                val initialWaveform = if (isOffset) {
                    channelWaveformModel.getNavigationWaveformAt(channelIndex, centerX)
                } else {
                    channelWaveformModel.getWaveformAt(channelIndex, centerX)
                }

                if (initialWaveform != null) {
                    var min = initialWaveform.y
                    var max = initialWaveform.y
                    for (x in rangeX) {
                        val currentWaveform = if (isOffset) {
                            channelWaveformModel.getNavigationWaveformAt(channelIndex, x)
                        } else {
                            channelWaveformModel.getWaveformAt(channelIndex, x)
                        }
                        // A missing point leaves this channel out of the result
                        if (currentWaveform == null) {
                            // return@forEach ends only this channel's lambda call, so the loop
                            // moves to the next index without writing a range.
                            return@forEach
                        }
                        if (currentWaveform.y < min) min = currentWaveform.y
                        if (currentWaveform.y > max) max = currentWaveform.y
                    }
                    // fromIndex must map every index below channelCount, or the !! throws
                    // NullPointerException.
                    val channelType = ChannelType.fromIndex(channelIndex)!!
                    // Example: a centre y of 40 and window ys spanning 35 to 48 store IntRange(35,
                    // 48).
                    result[channelType] = IntRange(min, max)
                }
            }
        }

        // Process reference channels
        refWaveformModel.getEnabledRefIds().forEach { refIdByte ->
            val refId = refIdByte
            val initialWaveform = refWaveformModel.findPoint(refId, centerX)
            if (initialWaveform != null) {
                var min = initialWaveform.y
                var max = initialWaveform.y
                for (x in rangeX) {
                    val currentWaveform = refWaveformModel.findPoint(refId, x)
                    if (currentWaveform == null) {
                        // Unlike analog channels, a gap in a reference stops sampling but still
                        // stores the range gathered so far, which covers at least the centre
                        // point.
                        break
                    }
                    if (currentWaveform.y < min) min = currentWaveform.y
                    if (currentWaveform.y > max) max = currentWaveform.y
                }
                val channelType = ChannelType.referenceFromIndex(refId)!!
                result[channelType] = IntRange(min, max)
            }
        }

        // Process math channel
        for (i in 0 until 1) {
            // The enclosing loop runs exactly once; math is sampled only while isVisible is true.
            if (mathWaveformModel.isVisible()) {
                val initialWaveform = mathWaveformModel.getChannelInfo(centerX)
                if (initialWaveform != null) {
                    var min = initialWaveform.y
                    var max = initialWaveform.y
                    for (x in rangeX) {
                        val currentWaveform = mathWaveformModel.getChannelInfo(x)
                        if (currentWaveform == null) {
                            // As with references, a gap truncates the window rather than dropping
                            // the math range.
                            break
                        }
                        if (currentWaveform.y < min) min = currentWaveform.y
                        if (currentWaveform.y > max) max = currentWaveform.y
                    }
                    result[ChannelType.Math] = IntRange(min, max)
                }
            }
        }

        // Keys absent from the map had no centre point, were hidden, or, for analog channels, hit
        // a gap.
        return result
    }
}
