/*
 * Turns live math results and stored reference waveforms into measurement results and republishes
 * them as MeasureEvents. Math results arrive through MathBridge, reference bindings through
 * ReferenceManager. Each is converted by MeasureResultFactory into ChannelMeasureContext objects,
 * handed to measurePlugin.buildResults, and published as a ResultsEvent tagged with its source
 * type. Turning math or reference display off publishes an empty ResultsEvent for that source.
 * refMeasures keeps one context per bound reference channel, so every reference dispatch covers
 * all of them together, while item queries and edits go straight to the plugin.
 */
package com.brinodex.vds.launch.measure.model

import app.chart.ChangeListener
import app.chart.Publisher
import app.either.BooleanConsumer
import app.reference2.ReferenceChange
import app.reference2.ReferenceManager
import com.brinodex.base.ChannelType
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.measure.DelayValueType
import com.brinodex.measure.MeasureItem
import com.brinodex.measure.MeasureItemChannel
import com.brinodex.measure.MeasureItemDelay
import com.brinodex.measure.result.ReadableChannelContext
import com.brinodex.plugin.PluginManager
import com.brinodex.plugin.math.MathComputeResult
import com.brinodex.plugin.measure.ChannelMeasureContext
import com.brinodex.plugin.measure.MeasureEvent
import com.brinodex.plugin.measure.MeasurePlugin
import com.brinodex.plugin.measure.MeasureSourceType
import com.brinodex.vds.instr.PluginHost
import com.brinodex.vds.launch.math.model.MathBridge
import com.brinodex.vds.launch.math.model.MathController
import com.brinodex.vds.launch.math.model.MathEvent
import com.brinodex.vds.launch.measure.vm.isMathPair
import com.brinodex.vds.launch.scope.ScopeManager

class MeasureModel : Publisher<MeasureEvent>() {
    companion object {
        /**
         * Shared instance, created on the first getInstance call and reused by every later call.
         */
        private var current: MeasureModel? = null
        fun getInstance(): MeasureModel {
            if (current == null) current = MeasureModel()
            return current!!
        }
    }

    /**
     * These collaborators are read once, when the instance is constructed, from ScopeManager and
     * ReferenceManager.
     */
    private val vdsInstrument: PluginHost = ScopeManager.vdsInstrument
    private val scope = vdsInstrument.scope
    private val scopeConfig: ScopeOption = scope.settings
    private val referenceModel: ReferenceManager = ReferenceManager.getInstance()
    private val resultFactory = MeasureResultFactory(referenceModel, scope)
    private val pluginManager: PluginManager = vdsInstrument.pluginManager
    private val measurePlugin: MeasurePlugin = pluginManager.measurePlugin

    //ref
    private val refMeasures = linkedMapOf<Int, ChannelMeasureContext>()

    /**
     * Only delay items are offered to the predicate; the result is the first match in plugin
     * order, or null.
     */
    private fun findMeasure(predicate: (MeasureItemDelay) -> Boolean): MeasureItem? {
        return getMeasures().firstOrNull { measure ->
            measure is MeasureItemDelay && predicate(measure)
        }
    }

    private fun findChannelMeasure(predicate: (ChannelType) -> Boolean): MeasureItem? {
        return getMeasures().firstOrNull { measure ->
            if (measure is MeasureItemChannel) {
                // A channel index that fromIndex cannot map yields null, and null == true is
                // false, so that item counts as no match.
                val chan = ChannelType.fromIndex(measure.channel)
                chan?.let(predicate) == true
            } else false
        }
    }

    /**
     * Nothing is published when contexts is empty or when the plugin builds no results, so an
     * empty list never clears earlier results; clearing is done with the source-only ResultsEvents
     * elsewhere.
     */
    private fun dispatchMeasures(
        type: MeasureSourceType,
        contexts: List<ChannelMeasureContext>,
        delays: List<MeasureItemDelay>,
        context: ReadableChannelContext?
    ) {
        if (contexts.isEmpty()) return
        measurePlugin.buildResults(contexts, delays)?.let {
            notifySubscribers(MeasureEvent.ResultsEvent(type, it, context))
        }
    }

    init {
        // Events raised by the plugin itself are republished unchanged to this model's
        // subscribers.
        measurePlugin.eventListener = BooleanConsumer { notifySubscribers(it) }

        MathBridge.subscribe(object : ChangeListener<MathComputeResult> {
            override fun onChanged(type: MathComputeResult) {
                // Math results are only measured while a math channel or math pair measure exists
                if (findChannelMeasure { it == ChannelType.Math } != null || findMeasure { it.isMathPair() } != null) {
                    val context = type.context
                    val data = type.data.copy()

                    // The scale comes from the result's offset via getScale, and the built context
                    // carries no delay items.
                    val result = resultFactory.buildFromInts(
                        4, data,
                        context.position, scopeConfig,
                        scope.timebase.channelCount,
                        resultFactory.getScale(context.offset),
                        context.unit
                    )
                    dispatchMeasures(
                        MeasureSourceType.Math,
                        listOf(result),
                        emptyList(),
                        result.readableContext
                    )
                }
            }
        })

        MathController.getInstance().subscribe(object : ChangeListener<MathEvent> {
            // A false value publishes a ResultsEvent carrying only the Math source; true publishes
            // nothing here, and fresh math results follow through MathBridge.
            private fun onEnableChanged(on: Boolean) {
                if (!on) {
                    notifySubscribers(MeasureEvent.ResultsEvent(MeasureSourceType.Math))
                }
            }

            override fun onChanged(type: MathEvent) {
                when (type) {
                    is MathEvent.SwitchEvent -> onEnableChanged(type.enabled)
                    is MathEvent.ChannelClosedEvent -> onEnableChanged(type.closed)
                    else -> {}
                }
            }
        })

        referenceModel.subscribe(object : ChangeListener<ReferenceChange> {
            override fun onChanged(type: ReferenceChange) {
                when (type) {
                    is ReferenceChange.SwitchChange -> {
                        // Only switching off is handled here; switching on produces results once
                        // data is bound.
                        if (!type.switch) {
                            notifySubscribers(MeasureEvent.ResultsEvent(MeasureSourceType.Ref))
                        }
                    }
                    is ReferenceChange.BindDataChange -> {
                        val chNum = type.chNum
                        // A null result (no stored data, unmapped channel or FFT reference) leaves
                        // the cache unchanged and dispatches nothing.
                        resultFactory.buildChannelResult(chNum)?.apply {
                            refMeasures[chNum] = this

                            // All cached reference channels are sent together, not just the one
                            // that changed.
                            dispatchMeasures(
                                MeasureSourceType.Ref,
                                refMeasures.values.toList(),
                                emptyList(),
                                null
                            )
                        }
                    }
                    else -> {}
                }
            }
        })

        // Seeds the cache from channels already enabled at construction, then sends one combined
        // dispatch, which is skipped when no channel produced a context.
        referenceModel.enabledChannels.forEach { chNum ->
            resultFactory.buildChannelResult(chNum)?.also { result ->
                refMeasures[chNum] = result
            }
        }
        dispatchMeasures(MeasureSourceType.Ref, refMeasures.values.toList(), emptyList(), null)
    }

    fun reset() {
        // Releases only the plugin; refMeasures keeps its cached reference contexts.
        measurePlugin.release()
    }

    /**
     * Synchronized on this instance; the listeners call it through findMeasure and
     * findChannelMeasure on each math result.
     */
    @Synchronized
    fun getMeasures(): List<MeasureItem> {
        return measurePlugin.getMeasureItems()
    }

    fun getDelayMeasure(channel: Int, type: DelayValueType): MeasureItem? {
        return measurePlugin.findDelayItem(channel, type)
    }

    /**
     * Returns the plugin's delay items.
     */
    fun getChannelMeasures(): List<MeasureItemDelay> {
        return measurePlugin.getDelayItems()
    }

    /**
     * Reads and writes go directly to the measure plugin.
     */
    var source: Int
        get() = measurePlugin.getSource()
        set(value) = measurePlugin.setSource(value)

    fun setMeasures(measures: List<MeasureItem>) {
        measurePlugin.setItems(measures)
    }

}
