/*
 * Builds the axis label lists for four probe channels and for the horizontal axis from the scope
 * device, and mirrors the selected channel, the enabled channel list and the graph mode between
 * RuntimeConfig and bindable fields. Channel events rebuild one channel's labels; acquisition
 * events rebuild the horizontal labels, with scale and offset changes first passed to
 * AcqScaleChangeHandler. Each list holds eleven labels for grid positions -5 to 5 around the
 * centre. The selected channel and graph mode are written back to RuntimeConfig only when they
 * differ from it, which stops the two-way binding from repeating the same value.
 */
package com.brinodex.vds.launch.mainActivity.vm

import androidx.databinding.ObservableField
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel
import app.chart.ChangeListener
import app.scope.util.offsetVolts
import app.scope.util.selectedTimebase
import app.scope.util.timebaseOffset
import app.scope.util.voltagePerDivRaw
import app.ui.observeObject
import com.brinodex.base.ChannelType
import com.brinodex.base.GraphMode
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.ChannelChangeType
import com.brinodex.instr.scope.AcquisitionState
import com.brinodex.instr.scope.HorizontalControl
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.plugin.PluginManager
import com.brinodex.util.UnitType
import com.brinodex.util.units.PrecisionType
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import app.panel.DisplayEvent as DialogDisplayEvent
import io.reactivex.subjects.PublishSubject
import units.CurrentUnits
import units.formatValue
import units.picoSecondUnits
import units.picoVoltUnits

class ChannelScaleViewModel : ViewModel() {
    /**
     * Used only by clearWaveforms to delete the preference file.
     */
    private fun getInstrument(): PluginManager {
        return ScopeManager.vdsInstrument.pluginManager
    }

    private val runtimeConfig: RuntimeConfig
        get() = RuntimeConfig

    private val scopeModel: ScopeDevice
        get() = ScopeManager.scopeInstrument
    /**
     * The handler keeps the timebase read at first use; it is created on the first Scale or Offset
     * acquisition event.
     */
    private val acqScaleHandler = lazy { AcqScaleChangeHandler(scopeModel.timebase) }
    private val handler: AcqScaleChangeHandler
        get() = acqScaleHandler.value

    /**
     * One field per probe channel; their order in scaleLabelSources must match the probe index.
     */
    val ch1ScaleLabels = ObservableField<List<String>>()
    val ch2ScaleLabels = ObservableField<List<String>>()
    val ch3ScaleLabels = ObservableField<List<String>>()
    val ch4ScaleLabels = ObservableField<List<String>>()
    val horScaleLabels = ObservableField<List<String>>()

    val graphModeLive = MutableLiveData<GraphMode>()

    val selectedChannel = ObservableField<ChannelType>(ChannelType.CH1)

    val channelList = ObservableField<List<ChannelType>>()

    /**
     * Copies RuntimeConfig into the bindable fields; observers of selectedChannel and
     * graphModeLive then see values equal to RuntimeConfig and skip writing them back.
     */
    private val onRuntimeConfigChange = ChangeListener<RuntimeConfig.RuntimeConfigType> { t ->
        when (t) {
            RuntimeConfig.RuntimeConfigType.SelectedChannel -> {
                selectedChannel.set(runtimeConfig.selectedChannel)
            }
            RuntimeConfig.RuntimeConfigType.OpenChannelList -> {
                channelList.set(runtimeConfig.enabledChannels)
            }

            RuntimeConfig.RuntimeConfigType.GraphMode -> {
                graphModeLive.value = runtimeConfig.graphMode
            }

            else -> {}
        }
    }

    /**
     * Normal mode centres the labels on the timebase offset; other modes use
     * buildHorScaleLabelsPlain.
     */
    private fun buildHorLabels(): List<String> =
        if (runtimeConfig.graphMode == GraphMode.Normal) buildHorScaleLabels(scopeModel.timebase) else buildHorScaleLabelsPlain(scopeModel.timebase)

    /**
     * Position i is the channel whose probeIndex is i, as used by refreshChannelLabels.
     */
    private val scaleLabelSources = listOf(ch1ScaleLabels, ch2ScaleLabels, ch3ScaleLabels, ch4ScaleLabels)

    /**
     * Sets every bound field from the scope and RuntimeConfig; called from init before any
     * listener is attached.
     */
    private fun refreshAll() {
        scaleLabelSources.forEachIndexed { i, e: ObservableField<List<String>> -> e.set(getChannelScaleLabels(i)) }
        horScaleLabels.set(buildHorLabels())
        channelList.set(runtimeConfig.enabledChannels)
        selectedChannel.set(runtimeConfig.selectedChannel)
        graphModeLive.value = runtimeConfig.graphMode
    }

    private fun refreshChannelLabels( i: Int) {
        scaleLabelSources[i].set(getChannelScaleLabels(i))
    }

    private fun refreshHorLabels() {
        horScaleLabels.set(buildHorLabels())
    }

    /**
     * Display copies the probe's enabled flag into RuntimeConfig, indexing ChannelType.values() by
     * probe index, so this relies on ChannelType being declared with each channel at its probe
     * index.
     */
    private fun onChannelChange(d: ChannelChangeEvent) {
        when (d.type) {
            ChannelChangeType.Scale, ChannelChangeType.Offset, ChannelChangeType.ProbeAttenuation -> {
                refreshChannelLabels( d.channel.probeIndex)
            }
            ChannelChangeType.Display -> {
                runtimeConfig.setChannelEnabled(
                    ChannelType.values()[d.channel.probeIndex], d.channel.isProbeEnabled)
            }
            else -> {}
        }
    }

    /**
     * A scale change calls applyScaleChange and an offset change calls refreshScale, both before
     * the labels are rebuilt; zoom changes only rebuild them.
     */
    private fun onAcqChange(b: AcquisitionChangeEvent) {
        when (b.type) {
            AcquisitionChangeType.Scale, AcquisitionChangeType.Offset -> {
                if (b.type == AcquisitionChangeType.Scale) handler.applyScaleChange() else handler.refreshScale()
                refreshHorLabels()
            }
            AcquisitionChangeType.ZoomOffset, AcquisitionChangeType.ZoomScale -> {
                refreshHorLabels()
            }
            else -> {}
        }
    }

    /**
     * The inequality guard keeps a change that came from RuntimeConfig itself from being written
     * back again.
     */
    private fun onGraphModeChange(mode: GraphMode) {
        if (runtimeConfig.graphMode != mode) runtimeConfig.graphMode = mode
        refreshHorLabels()
    }

    /**
     * Label i is (i-5)·selectedTimebase plus memoryDepth·timebaseOffset, e.g. selectedTimebase
     * 1000, memoryDepth 2 and timebaseOffset 100 give a centre of 200 and labels from -4800 to
     * 5200 in picosecond units.
     */
    private fun buildHorScaleLabels(timebase: HorizontalControl): List<String> {
        val centerOffset = timebase.memoryDepth * timebase.timebaseOffset
        return (0..10).map { i ->
            val v = (i - 5) * timebase.selectedTimebase + centerOffset
            picoSecondUnits.formatValue(v, PrecisionType.Minimalism, 4, 4).let {
                "${it.value}${it.unit}"
            }
        }
    }

    /**
     * The value is negated so index 0 holds the largest value, e.g. offset 0 and voltagePerDivRaw
     * 2 give 500 at i=0, 0 at i=5 and -500 at i=10; a unit of V picks volt units, otherwise
     * current units, with a line break between value and unit.
     */
    private fun buildVertScaleLabels(channel: ChannelControl): List<String> =
        (0..10).map { i ->
            val value = -(channel.offsetVolts + (i - 5) * 50 * channel.voltagePerDivRaw).toLong()
            (if (channel.unit2 == UnitType.V) picoVoltUnits else CurrentUnits.units).formatValue(value, PrecisionType.Minimalism, 4, 4).let {
                "${it.value}\n${it.unit}"
            }
        }

    /**
     * The centre is memoryDepth·timeBase and each grid step is triggerPosition, e.g. memoryDepth
     * 2, timeBase 50 and triggerPosition 10 give 50 at i=0 and 150 at i=10.
     */
    private fun buildHorScaleLabelsPlain(timebase: HorizontalControl): List<String> {
        val centerOffset = timebase.timebase.memoryDepth * timebase.timebase.timeBase
        return (0..10).map { i ->
            val v = (i - 5) * timebase.timebase.triggerPosition + centerOffset
            picoSecondUnits.formatValue(v, PrecisionType.Minimalism, 4, 4).let {
                "${it.value}${it.unit}"
            }
        }
    }
    /**
     * An out-of-range channel number yields an empty list.
     */
    private fun getChannelScaleLabels(channelNo: Int): List<String> {
        val channels = scopeModel.channelList.items
        if (channelNo < 0 || channelNo > channels.size - 1) return emptyList()
        return buildVertScaleLabels(scopeModel.channelList[channelNo])
    }

    val isZoomEnabled: Boolean
        get() = scopeModel.timebase.scale == ScaleMode.Navigation

    fun isAutoScale(): Boolean = scopeModel.timebase.acquisitionState == AcquisitionState.Scan

    val pendingUpdate = MutableLiveData<Boolean>()

    /**
     * Resets the scope, then deletes the preference file from the plugin environment.
     */
    fun clearWaveforms() {
        scopeModel.reset()
        getInstrument().env.delete(ScopeManager.prefManager.getFile())
    }

    val dialogEvents: PublishSubject<DialogDisplayEvent> = PublishSubject.create<DialogDisplayEvent>()

    /**
     * refreshAll runs first so every field has a value before any event can arrive.
     */
    init {
        refreshAll()
        runtimeConfig.subscribe(onRuntimeConfigChange)
        scopeModel.openTrigger { onChannelChange(it) }
        scopeModel.openDisplay { onAcqChange(it) }
        selectedChannel.observeObject {
            if (runtimeConfig.selectedChannel != it) runtimeConfig.selectedChannel = it
        }

        // LiveData hands its current value to a new observer at once, so onGraphModeChange runs
        // here with the mode set by refreshAll and rebuilds the horizontal labels.
        graphModeLive.observeForever(::onGraphModeChange)
    }

    companion object{
    }
}
