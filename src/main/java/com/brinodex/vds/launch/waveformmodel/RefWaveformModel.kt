/*
 * Keeps four reference-waveform graphs in step with the reference manager and the runtime graph
 * mode, and hands their visible curves to the renderer. Manager events either rebind a slot's
 * samples through updateRef and bindRefData, or only reapply its scale and offset coefficients
 * through refreshParams. Visibility follows the manager's per-slot enable flag. Each change ends
 * with a signal on updates so listeners redraw. Binding and the read methods synchronize on this
 * instance, so reads do not interleave with a data rebind.
 */
package com.brinodex.vds.launch.waveformmodel

import app.buffer.PooledIntArray
import app.buffer.forEachIndexedShort
import app.buffer.setIntAt
import app.chart.ChartDefine
import app.reference2.ReferenceChange
import app.reference2.ReferenceManager
import app.reference3.RefGraphWaveMagnifyParam
import app.reference3.ReferenceData
import app.reference3.ReferenceInfo
import app.reference3.getScreenRange
import com.brinodex.base.ChannelType
import com.brinodex.base.GraphMode
import com.brinodex.util.BitShifts
import com.brinodex.util.OPoint
import com.brinodex.util.Span
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.waveformbase.RenderElement
import com.brinodex.waveformbase.VectorWaveGraph
import com.brinodex.waveformbase.WaveformCurve
import com.brinodex.waveformbase.WaveformWindowType

class RefWaveformModel(
    private val chartDefine: ChartDefine,
    private val refColor: Int
) {
    private val model by lazy { ReferenceManager.getInstance() }
    /**
     * One graph per reference slot, each built with its index as first argument; that value is
     * later read back as channel to report ids and to map to a ChannelType.
     */
    private val refs = List(4) {
        VectorWaveGraph(
            it,
            refColor,
            false,
            "Ref"
        )
    }

    /**
     * Carries 0 as a bare redraw signal; the value holds no information, only the event does.
     */
    val updates = io.reactivex.subjects.PublishSubject.create<Any>()

    /**
     * The first pass binds whatever data the manager already holds for each slot, before any
     * change event arrives.
     */
    init {
        for (i in refs.indices) {
            updateRef(i)
        }
        RuntimeConfig.subscribe { type ->
            when (type) {
                RuntimeConfig.RuntimeConfigType.GraphMode -> {
                    // A graph-mode switch changes both the sample-to-pixel conversion and the
                    // window in bindRefData, so data is rebound, but only while the manager
                    // reports it is running.
                    if (model.isRunning()) {
                        for (i in refs.indices) {
                            updateRef(i)
                        }
                    }
                }

                else -> {}
            }
        }
        model.subscribe { type ->
            when (type) {
                is ReferenceChange.BindDataChange -> {
                    updateRef(type.chNum)
                }

                is ReferenceChange.HorOffsetChange -> {
                    // Offset and scale changes leave the samples untouched; only the coefficients
                    // are reapplied.
                    refreshParams(type.chNum)
                }

                is ReferenceChange.HorScaleChange -> {
                    refreshParams(type.chNum)
                }

                is ReferenceChange.VerOffsetChange -> {
                    refreshParams(type.chNum)
                }

                is ReferenceChange.VerScaleChange -> {
                    refreshParams(type.chNum)
                }

                is ReferenceChange.ChannelSwitchChange -> {
                    // Toggles only the changed slot and signals without rebinding data.
                    refs[type.chNum].isVisible = model.isChannelEnabled(type.chNum)
                    updates.onNext(0)
                }

                is ReferenceChange.SwitchChange -> {
                    // A global switch can affect every slot, so all visibilities are recomputed,
                    // but only the slot named by the event is rebound.
                    refs.forEachIndexed { ch, ref ->
                        ref.isVisible = model.isChannelEnabled(ch)
                    }
                    updateRef(type.chNum)
                    updates.onNext(0)
                }

                else -> {}
            }
        }
    }

    /**
     * Copies the manager's magnify parameters onto the graph: scale factors, the origin they scale
     * about, and the offsets; it emits no update itself.
     */
    private fun applyRefParams(ref: VectorWaveGraph, param: RefGraphWaveMagnifyParam) {
        println("RefWaveformModel setRefGraphParam:$param")
        ref.setXScale(param.scaleX)
        ref.setYScale(param.scaleY)
        ref.setOrigin(param.scalePointX, param.scalePointY)
        ref.setXOffset(param.distanceX)
        ref.setYOffset(param.distanceY)
    }

    private fun updateRef(i: Int) {
        println("updateRef")
        // With no index info the slot keeps its previous curve and coefficients, yet visibility is
        // still refreshed and an update emitted; when index info exists, coefficients are assumed
        // present and the !! throws otherwise.
        model.getIndexInfo(i)?.let { ref ->
            model.getReference(ref)?.let { bindRefData(i, it) }
            val p = model.getCoefficients(i)!!
            applyRefParams(refs[i], p)
        }
        refs[i].isVisible = model.isChannelEnabled(i)
        updates.onNext(0)
    }

    @Synchronized
    private fun bindRefData(index: Int, data: ReferenceData) {
        if (index !in 0..(refs.size - 1)) return
        val ref = refs[index]
        val size = data.data.size()
        // Pooled buffer sized to the sample count, filled below with one pixel value per sample.
        val recyclePixelData = PooledIntArray.IntArrayFactory(size).create()
        // Sample-to-pixel conversion depends on the graph mode and the reference format
        if (RuntimeConfig.graphMode == GraphMode.Normal) {
            // In Normal mode math and FFT samples are copied unchanged, while other references
            // pass through BitShifts.shiftRight7Short.
            if (data.info is ReferenceInfo.MathInfo) {
                data.data.forEachIndexedShort { index, v -> recyclePixelData.setIntAt(index, v.toInt()) }
            } else if (data.info is ReferenceInfo.FftInfo) {
                data.data.forEachIndexedShort { index, v -> recyclePixelData.setIntAt(index, v.toInt()) }
            } else {
                data.data.forEachIndexedShort { index, v ->
                    recyclePixelData.setIntAt(
                        index,
                        BitShifts.shiftRight7Short(v)
                    )
                }
            }
        } else {
            // In any other mode math and FFT samples are halved, so 200 becomes 100, and other
            // references use shiftRight8Short instead of shiftRight7Short.
            if (data.info is ReferenceInfo.MathInfo || data.info is ReferenceInfo.FftInfo) {
                data.data.forEachIndexedShort { index, v -> recyclePixelData.setIntAt(index, v.toInt() shr 1) }
            } else {
                data.data.forEachIndexedShort { index, v ->
                    recyclePixelData.setIntAt(
                        index,
                        BitShifts.shiftRight8Short(v)
                    )
                }
            }
        }
        // A stored range with positive length is used as is; otherwise it is rebuilt from the same
        // start with screenAllWavePix minus start as second argument, so start 100 on a 1000-pixel
        // screen gives 900.
        val span = if (data.info.getScreenRange().length > 0) {
            data.info.getScreenRange()
        } else {
            val span = data.info.getScreenRange()
            Span.FirstSpan(
                span.start,
                ScopeManager.scopeInstrument.settings.screenAllWavePix - span.start
            )
        }

        // Normal mode draws in the Full window and every other mode in Extension; the chart's
        // pixel range for that window bounds the graph.
        val windowType = if (RuntimeConfig.graphMode == GraphMode.Normal) {
            WaveformWindowType.Full
        } else {
            WaveformWindowType.Extension
        }
        val limit = chartDefine.getPixelRange(windowType)
        ref.setRange(limit.lower, limit.upper)
        // The curve is built with zero start offset and zero scale; the graph's own scale and
        // offsets come from applyRefParams.
        ref.setCurve(
            WaveformCurve(
                data = recyclePixelData,
                screenRange = span,
                startOffset = 0f,
                scale = 0f
            )
        )
    }

    private fun refreshParams(i: Int) {
        if (i !in 0..(refs.size - 1)) return
        // Missing coefficients leave the graph unchanged and emit nothing.
        val p = model.getCoefficients(i) ?: return
        applyRefParams(refs[i], p)
        updates.onNext(0)
    }

    @Synchronized
    fun getEnabledRefIds(): List<Int> {
        // Ids are the channel values of the visible graphs, in slot order.
        return refs.filter { it.isVisible }.map { it.channel }
    }

    @Synchronized
    fun getRefWaveforms(): List<Pair<ChannelType, RenderElement>> {
        // Only visible graphs are rendered; the !! assumes referenceFromIndex maps every slot
        // channel.
        return refs.filter { it.isVisible }.map { ChannelType.referenceFromIndex(it.channel)!! to it.createElement() }
    }

    private fun isRefEnabled(i: Int): Boolean {
        // Not synchronized itself; findPoint calls it while already holding the lock.
        return refs.filter { it.isVisible }.map { it.channel }.contains(i)
    }

    @Synchronized
    fun findPoint(ch: Int, x: Int): OPoint? {
        // Returns null when the slot is hidden or x lies outside the graph's screen range.
        if (!isRefEnabled(ch)) return null
        val ref = refs[ch]
        return if (ref.isVisible && ref.getScreenRange().contains(x)) {
            ref.getPointAt(x)
        } else null
    }

    @Synchronized
    fun setRefColor(i: Int, color: Int) {
        if (i !in 0..(refs.size - 1)) return
        refs[i].color = color
    }
}
