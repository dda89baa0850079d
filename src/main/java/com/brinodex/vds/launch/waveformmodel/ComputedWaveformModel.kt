/*
 * Keeps one math result curve as a TypedWaveGraph and turns it into a render element on request.
 * Results arrive from the two sources wired in init, the FFT plugin callback and MathBridge. Both
 * pass through updateWaveform, which halves the samples in Extension mode, puts the curve on a
 * copy that becomes chartModel, and tells windowListener which window it targets. Math switch and
 * channel-closed events set visibility, and the runtime graph mode picks the display mode and its
 * limits. After each update subject emits 0 so observers can redraw.
 */
package com.brinodex.vds.launch.waveformmodel

import app.buffer.PooledIntArray
import app.buffer.getIntAt
import app.chart.ChangeListener
import app.chart.ChartDefine
import com.brinodex.base.GraphMode
import com.brinodex.plugin.math.MathComputeResult
import com.brinodex.util.OPoint
import com.brinodex.util.Span
import com.brinodex.util.WaveGraphType
import com.brinodex.vds.launch.math.model.MathBridge
import com.brinodex.vds.launch.math.model.MathController
import com.brinodex.vds.launch.math.model.MathEvent
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.model.RuntimeConfig.RuntimeConfigType
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.waveformbase.RenderElement
import com.brinodex.waveformbase.TypedWaveGraph
import com.brinodex.waveformbase.WaveformCurve
import com.brinodex.waveformbase.WaveformWindowType
import io.reactivex.subjects.PublishSubject

class ComputedWaveformModel(chartDefine: ChartDefine) : WaveformModelBase(chartDefine) {

    private val mathModel: MathController by lazy {
        MathController.getInstance()
    }
    /**
     * Starts in Extension, and RuntimeConfig graph mode changes it through setDisplayMode. It
     * decides both whether samples are halved and which window type updateWaveform reports.
     */
    private var displayMode = DisplayMode.Extension
    private var chartModel: TypedWaveGraph = TypedWaveGraph()

    /**
     * Emits 0 after every curve update; the value itself carries no information.
     */
    val subject: PublishSubject<Any> = PublishSubject.create()

    init {
        ScopeManager.vdsInstrument.pluginManager.fftPlugin.setResultCallback { v ->
            onMathChanged(this, v)
        }

        MathBridge.subscribe(object : ChangeListener<MathComputeResult> {
            override fun onChanged(it: MathComputeResult) {
                updateWaveform(
                    data = it.data,
                    screenRange = it.context.screenRange
                )
                subject.onNext(0)
            }
        })

        // Only switch and channel-closed events change visibility; other MathEvents are ignored.
        mathModel.subscribe(object : ChangeListener<MathEvent> {
            override fun onChanged(type: MathEvent) {
                when (type) {
                    is MathEvent.SwitchEvent -> {
                        chartModel.isVisible = mathModel.isSwitchOn
                    }

                    is MathEvent.ChannelClosedEvent -> chartModel.isVisible = type.closed
                    else -> {}
                }
            }
        })

        RuntimeConfig.subscribe(object : ChangeListener<RuntimeConfigType> {
            override fun onChanged(type: RuntimeConfigType) {
                when (type) {
                    RuntimeConfigType.GraphMode -> {
                        // Navigation maps to Extension, and every other graph mode maps to Full.
                        if (RuntimeConfig.graphMode == GraphMode.Navigation) {
                            setDisplayMode(DisplayMode.Extension)
                        } else {
                            setDisplayMode(DisplayMode.Full)
                        }
                    }

                    else -> {}
                }
            }

        })

        // Sets visibility from the switch once at creation, before any MathEvent arrives.
        chartModel.isVisible = mathModel.isSwitchOn
    }

    /**
     * Same path as the MathBridge listener: an FFT result updates the curve and then notifies
     * subject.
     */
    private fun onMathChanged(model: ComputedWaveformModel, v: MathComputeResult) {
        model.updateWaveform(
            data = v.data,
            screenRange = v.context.screenRange,
        )
        subject.onNext(0)
    }

    private fun toWindowType(mode: DisplayMode): WaveformWindowType {
        return when (mode) {
            DisplayMode.Full -> WaveformWindowType.Full
            DisplayMode.Extension -> WaveformWindowType.Extension
        }
    }

    /**
     * Shares the object lock with updateWaveform, so an element is not built while chartModel is
     * being replaced; a hidden curve gives null.
     */
    @Synchronized
    fun getWaveformModel(): RenderElement? {
        return if (chartModel.isVisible) {
            chartModel.createElement()
        } else {
            null
        }
    }

    fun getChannelInfo(index: Int): OPoint? {
        return chartModel.getPointAt(index)
    }

    fun isVisible(): Boolean {
        return chartModel.isVisible
    }

    fun setColor(color: Int) {
        chartModel.color = color
    }

    fun setDisplayMode(mode: DisplayMode) {
        displayMode = mode
        when (mode) {
            DisplayMode.Full -> applyLimit(
                chartModel,
                getLimit(WaveformWindowType.Full)
            )

            DisplayMode.Extension -> applyLimit(
                chartModel,
                getLimit(WaveformWindowType.Extension)
            )

        }
    }

    @Synchronized
    fun updateWaveform(
        data: PooledIntArray,
        screenRange: Span.FirstSpan,
        waveGraphType: WaveGraphType = WaveGraphType.Vector,
    ) {
        chartModel = chartModel.copy()
        if (displayMode == DisplayMode.Extension) {
            // Halve each sample in extension mode
            val values = IntArray(data.size())
            // shr 1 is an arithmetic shift, so odd values round toward negative infinity: 7
            // becomes 3 and -7 becomes -4. The halved values are written back into data itself, so
            // the caller's pooled array holds them afterwards.
            values.mapIndexed { i, _ ->
                values[i] = data.getIntAt(i) shr 1
            }
            data.copyFrom(values)
        }
        chartModel.setCurve(
            WaveformCurve(
                data = data,
                screenRange = screenRange,
                startOffset = 0f,
                scale = 0f,
            ), waveGraphType
        )

        // windowListener comes from WaveformModelBase and may be null; it is told Full or
        // Extension to match the current display mode.
        windowListener?.invoke(toWindowType(displayMode))
    }

    enum class DisplayMode {
        Full,
        Extension,
    }
}
