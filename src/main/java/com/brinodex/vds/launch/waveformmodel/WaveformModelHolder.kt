/*
 * Process-wide holder that builds the multi-channel, computed and reference waveform models on one
 * chart definition and feeds them from scope device callbacks, runtime-config changes and
 * display-palette actions. The init block sets colors first. Then setup assigns scope and
 * registers every subscription, and afterwards brightness and reference colors are applied.
 * Because of this order, scope is set before updateWaveforms can run. Channel waveforms reach the
 * model only through updateWaveforms, which drops channels whose probe is disabled. updates then
 * signals a redraw after each frame or mode change.
 */
package com.brinodex.vds.launch.waveformmodel

import android.graphics.Color
import app.chart.ChannelColors
import app.display.DisplayAction
import app.display2.DisplaySettings
import com.brinodex.base.ChannelType
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.ChannelChangeType
import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.ChannelList
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.WaveFormGroupEvent
import com.brinodex.util.WaveGraphType
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager

object WaveformModelHolder {
    /**
     * Assigned in setup; since it is lateinit, reading it earlier throws.
     */
    private lateinit var scope: ScopeDevice
    private val chartDefine =
        RuntimeConfig.waveformDefaults
    /**
     * Supplies the brightness percentage and the actions that trigger recoloring.
     */
    private val palette = DisplaySettings.instance

    val waveformModel =
        MultiChannelWaveformModel(
            channelCount = 4,
            chartDefine = chartDefine
        )

    val computedModel = ComputedWaveformModel(
        chartDefine = chartDefine
    )

    val refWaveformModel = RefWaveformModel(chartDefine, 0xFF6969B9.toInt())

    /**
     * Read from RuntimeConfig on every access, never cached.
     */
    private val graphMode
        get() = RuntimeConfig.graphMode

    /**
     * Carries 0 as a redraw signal after a frame update or a graph-mode change.
     */
    val updates = io.reactivex.subjects.PublishSubject.create<Any>()

    init {
        waveformModel.apply {
            setColors(colors = ChannelColors.getChannelColors())
        }
        computedModel.apply {
            setColor(Color.RED)
            setDisplayMode(ComputedWaveformModel.DisplayMode.Full)
        }
        setup()
        updatePalette()
        updateRefColors()
    }

    private fun setup() {
        scope = ScopeManager.scopeInstrument
        waveformModel.setGraphMode(graphMode)
        RuntimeConfig.subscribe { type ->
            when (type) {
                RuntimeConfig.RuntimeConfigType.GraphMode -> {
                    // All channels are disabled before the mode switch, and the cached store, when
                    // available, is fed back through updateWaveforms so it is drawn again in the
                    // new mode.
                    waveformModel.setAllEnabled(false)
                    waveformModel.setGraphMode(graphMode)
                    if (ScopeManager.vdsInstrument.pluginManager.cacheStore.isAvailable) {
                        updateWaveforms(
                            ScopeManager.vdsInstrument.pluginManager.cacheStore.store
                        )
                    }
                    updates.onNext(0)
                }

                RuntimeConfig.RuntimeConfigType.SelectedChannel -> {
                    updateRefColors()
                }

                else -> {}
            }
        }
        // Acquisition, channel and waveform-group events arrive through these three device
        // callbacks and are routed to the handlers below.
        scope.openDisplay {
            onAcquisitionChange(it)
        }
        scope.openTrigger {
            onChannelChange(it)
        }
        scope.openMeasurement {
            onDisplayChange(it)
        }
        palette.subscribe { type ->
            when (type) {
                is DisplayAction.SetBrightness -> {
                    updatePalette()
                }

                DisplayAction.Ready -> {
                    updatePalette()
                }

                else -> {}
            }
        }
    }

    private fun onAcquisitionChange(event: AcquisitionChangeEvent) {
        when (event.type) {
            // Only a stop event matters here; it makes the model refresh its hidden channels.
            AcquisitionChangeType.Stop -> waveformModel.refreshHidden()
            else -> {}
        }
    }

    private fun onChannelChange(event: ChannelChangeEvent) {
        when (event.type) {
            // Display events copy the probe's enable flag onto the model slot at probeIndex.
            ChannelChangeType.Display -> waveformModel.setChannelEnabled(
                event.channel.probeIndex,
                event.channel.isProbeEnabled
            )
            else -> {}
        }
    }

    private fun onDisplayChange(event: WaveFormGroupEvent) {
        updateWaveforms(event.frameWaveform)
        updates.onNext(0)
    }

    internal fun updateWaveforms(waveforms: ChannelList, type: WaveGraphType = WaveGraphType.Vector) {
        // Each channel's index is looked up in the device's channel list, which must hold a
        // ChannelControl there or the cast throws.
        val enabled = waveforms.channels.filter {
            (scope.channelList[it.index] as ChannelControl).isProbeEnabled
        }
        waveformModel.updateWaveforms(enabled, type)
    }

    private fun updatePalette() {
        // waveColor is read as a percentage and scales only the HSV value by (30 + 70u)/100, so 0
        // gives 0.3, 50 gives 0.65 and 100 gives 1.0, while hue and saturation stay as in the base
        // channel colors.
        val u = palette.waveColor / 100f
        val colors = ChannelColors.getChannelColors().map {
            val hsv = FloatArray(3)
            Color.colorToHSV(it, hsv)
            hsv[2] *= (30 + 70 * u) / 100f
            Color.HSVToColor(hsv)
        }
        waveformModel.setColors(colors)
    }

    // REFERENCE

    private fun updateRefColors() {
        // The four slots match the reference model's four graphs: the selected reference keeps the
        // base color and the others get the same hue with HSV value halved, and a single update
        // follows all four.
        for (i in 0 until 4) {
            refWaveformModel.setRefColor(
                i, if (RuntimeConfig.selectedChannel == ChannelType.referenceFromIndex(i))
                    0xFF6969B9.toInt()
                else
                    Color.HSVToColor(FloatArray(3).also {
                        Color.colorToHSV(0xFF6969B9.toInt(), it)
                    }.also { it[2] *= 0.5f })
            )
        }
        refWaveformModel.updates.onNext(0)
    }

    /**
     * Exposes the computed model's own subject, since computed changes are not signalled through
     * updates.
     */
    val computedUpdates get() = computedModel.subject
}
