/*
 * Base for waveform models that fetches the chart's pixel range for a window type and applies it
 * to one graph or to a list of typed graphs.
 */
package com.brinodex.vds.launch.waveformmodel

import app.chart.ChartDefine
import app.ui.LimitValue
import com.brinodex.waveformbase.TypedWaveGraph
import com.brinodex.waveformbase.WaveGraph
import com.brinodex.waveformbase.WaveformWindowType

abstract class WaveformModelBase(
    private val chartDefine: ChartDefine
) {
    /**
     * Subclasses can read it, but the private setter lets only this class assign it.
     */
    protected var windowListener: ((WaveformWindowType) -> Unit)? = null
        private set

    protected fun getLimit(windowType: WaveformWindowType): LimitValue<Int> {
        return chartDefine.getPixelRange(windowType)
    }

    protected fun applyLimit(graph: WaveGraph, limit: LimitValue<Int>) {
        graph.setRange(limit.lower, limit.upper)
    }

    protected fun applyLimits(graphs: List<TypedWaveGraph>, limitValue: LimitValue<Int>) {
        for (i in graphs) {
            i.setRange(limitValue.lower, limitValue.upper)
        }
    }
}
