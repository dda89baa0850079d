/*
 * Implements ScopeController by turning incoming data into events on ScopeEvents. A ChannelList
 * accepted through channelStates may be averaged and is then reposted as a WaveFormGroupEvent, and
 * a BusInfo accepted through triggerStates is reposted as a BusFramesEvent. The instance
 * subscribes to its own acquisition and channel change events, so scale, depth, averaging or
 * display changes recompute the sample rate or reset the averagers. Lifecycle and file calls are
 * forwarded to the ScopeCallback2 returned by scopeUtil. The channel list, trigger and decode
 * setup are built lazily on first access.
 */
package com.brinodex.impl.instr.scope

import app.either.BooleanConsumer
import app.either.StringCallback
import com.brinodex.instr.scope.DeepLen
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.AcquisitionState
import com.brinodex.instr.scope.AcquisitionType
import com.brinodex.instr.scope.BusFramesEvent
import com.brinodex.instr.scope.BusInfo
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.ChannelChangeType
import com.brinodex.instr.scope.ChannelList
import com.brinodex.instr.scope.ChannelInfo
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.instr.scope.ScopeCallback
import com.brinodex.instr.scope.ScopeCallback2
import com.brinodex.instr.scope.ScopeEvent
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.ScopeStorageChangeEvent
import com.brinodex.instr.scope.WaveByteSink
import com.brinodex.instr.scope.WaveBufferSource
import com.brinodex.instr.scope.WaveFormGroupEvent
import com.brinodex.instr.scope.HorizontalControl
import com.brinodex.instr.scope.decode.DecodeChangeType
import com.brinodex.instr.scope.trigger.TriggerChangeType
import com.brinodex.serialization.Scope
import app.decode2.DecodeChangeEvent
import app.decode2.DecodeSetup
import app.scope.ScopeController
import app.scope.ScopeEvents
import app.scope.applyDefaultSetup
import java.nio.ShortBuffer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import scope.trigger.TriggerChangeEvent
import app.scope.util.copySettings

class ScopeInstrument(
    private val options: ScopeOption,
    private val scopeUtil: () -> ScopeCallback2
) : ScopeController {
    private val storage = com.brinodex.impl.instr.scope.FftStorage(this)


    /**
     * Handed out as channelStates; every ChannelList it accepts goes through onScaleChanged, which
     * may overwrite its sample data with averaged data before posting.
     */
    private val acquisitionSource = BooleanConsumer<ChannelList> {
        onScaleChanged(it)
    }

    /**
     * A null BusInfo is dropped; otherwise it is posted as a BusFramesEvent with this instance as
     * source.
     */
    private fun onScopeChanged(it: BusInfo?) {
        it?.let {
            ScopeEvents.post(BusFramesEvent(it, this))
        }
    }

    /**
     * Handed out as triggerStates, so bus data pushed by callers ends up on ScopeEvents.
     */
    private val channelSource = BooleanConsumer<BusInfo> {
        onScopeChanged(it)
    }
    /**
     * TimebaseCalculator and AcquisitionImpl receive this during construction, while properties
     * declared after them are still uninitialized.
     */
    private val timebaseCalc = TimebaseCalculator(this)
    /**
     * Sets one averager per channel in each list; averagers are looked up by ChannelInfo.index, so
     * every index must be below channelSize.
     */
    private val channelCount = options.channelSize
    private var averagers =
        List(channelCount) { WaveAverager() }
    /**
     * Used only in Navigation scale, for probe data, so that history stays apart from the unit
     * data averaged in averagers.
     */
    private var navigationAveragers =
        List(channelCount) { WaveAverager() }

    private val horizontal = AcquisitionImpl(this)

    private val measureHolder = lazy { ChannelListImpl(this, channelCount) }
    private val configHolder = lazy { ScopeTriggerImpl(this) }
    private val decodeHolder = lazy { ScopeVerticalControl(this) }


    /**
     * Scale and DeepLen both recompute the sample rate and reset all averagers. AverageTimes only
     * resets them. A Type change resets them only when the new type is Average. All other types
     * are ignored.
     */
    private fun onAcquisitionChanged(event: AcquisitionChangeEvent) {
        when (event.type) {
            AcquisitionChangeType.Scale -> {

                updateSampleRate()

                updateAverageLevels()
            }
            AcquisitionChangeType.DeepLen -> {

                updateSampleRate()


                updateAverageLevels()
            }
            AcquisitionChangeType.AverageTimes -> {
                updateAverageLevels()
            }
            AcquisitionChangeType.Type -> {
                if (horizontal.acquisitionType == AcquisitionType.Average) {
                    updateAverageLevels()
                }
            }
            else -> {

            }
        }
    }

    /**
     * Only a Display change recomputes the sample rate; other channel changes are ignored.
     */
    private fun onChannelChanged(event: ChannelChangeEvent) {
        when (event.type) {
            ChannelChangeType.Display -> {
                updateSampleRate()
            }
            else -> {}
        }
    }

    private fun onScaleChanged(it: ChannelList?) {
        it?.let {

            // Averaging is skipped while zoomed, but the event is posted either way.
            if (!horizontal.isZoomed) {

                applyAverageScale(it.channels, horizontal.scale)
            }
            ScopeEvents.post(WaveFormGroupEvent(it, this))
        }
    }

    /**
     * Does nothing unless the acquisition type is Average. For each channel it copies the current
     * average count into the averager, feeds it the unit data and copies the result back over that
     * data, so subscribers see averaged samples in the same buffers.
     */
    private fun applyAverageScale(
        data: List<ChannelInfo>,
        scale: ScaleMode
    ) {
        if (horizontal.acquisitionType == AcquisitionType.Average) {
            for (item in data) {
                val idx = item.index
                averagers[idx].averageCount = horizontal.averageTimes.value
                item.unit.adData.copyFrom(averagers[idx].updateBuffer(item.unit.adData))
                if (scale == ScaleMode.Navigation) {
                    navigationAveragers[idx].averageCount = horizontal.averageTimes.value
                    item.probe.adData.copyFrom(navigationAveragers[idx].updateBuffer(item.probe.adData))
                }
            }
        }
    }

    /**
     * Every averager in both lists is reset with 0 when peak detect is on and with 5 otherwise, so
     * accumulated history is dropped after any scale, depth, count or type change.
     */
    private fun updateAverageLevels() {
        val peak =
            (if (horizontal.isPeakDetect) 0 else 5)
        averagers.forEach {
            it.reset(peak)
        }
        navigationAveragers.forEach {
            it.reset(peak)
        }

    }

    /**
     * createSampleInfo is called twice, once for the log line. The rate is divided by 1e6 before
     * it is handed to horizontal, so 250000000.0 becomes 250.0.
     */
    private fun updateSampleRate() {
        InstrContextLog.Trg.logd("updateSampleRate:${timebaseCalc.createSampleInfo().sampleRate}")
        horizontal.setSampleRate((timebaseCalc.createSampleInfo().sampleRate) / 1e6)
    }

    override fun setAcquisitionState(value: AcquisitionState) {
        horizontal.setAcquisitionState(value)
    }

    override fun deepLenCallback(): StringCallback<DeepLen> = timebaseCalc.createAutoSampleContext()

    override val channelList: ChannelListImpl get() = measureHolder.value

    override val waveformBuffer: BooleanConsumer<ShortBuffer>? get() = recorder.buffer

    override val trigger: ScopeTriggerImpl get() = configHolder.value

    override val recorder: WaveBufferSource get() = storage

    /**
     * scopeUtil is invoked on every delegated call, so each call uses whatever ScopeCallback2 it
     * returns at that moment.
     */
    override fun stop() {
        this.scopeUtil().stop()
    }

    override val settings: ScopeOption get() = options

    /**
     * POSTING mode runs the callback on the thread that posts the event; the returned
     * ScopeCallback comes from ScopeEvents.subscribe.
     */
    override fun openChannel(callback: BooleanConsumer<BusFramesEvent>): ScopeCallback =
        ScopeEvents.subscribe(object {
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(e: BusFramesEvent) {
                callback.accept(e)
            }
        })


    /**
     * A fresh Scope gets the default setup and is passed to copySettings before the connection is
     * delegated.
     */
    override fun connect(factoryCallback: () -> Unit) {
        val scope = Scope()
        scope.applyDefaultSetup()

        copySettings(scope)
        this.scopeUtil().connect(factoryCallback)
    }

    override fun openFunction(callback: BooleanConsumer<DecodeChangeEvent>): ScopeCallback =
        ScopeEvents.subscribe(object {
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(e: DecodeChangeEvent) {
                callback.accept(e)
            }
        })

    override fun openDisplay(callback: BooleanConsumer<AcquisitionChangeEvent>): ScopeCallback =
        ScopeEvents.subscribe(object {
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(f: AcquisitionChangeEvent) {
                callback.accept(f)
            }
        })

    override val channelStates: BooleanConsumer<ChannelList> get() = acquisitionSource

    override val timebase: HorizontalControl get() = horizontal

    override fun reset() {
        this.scopeUtil().reset()
    }

    override fun clear() {
        this.scopeUtil().clear()
    }

    override fun loadFile(filepath: String, progressQuery: String, delegate: (ScopeEvent) -> Unit) {
        this.scopeUtil().loadFile(filepath, progressQuery, delegate)
    }

    /**
     * Posts one event per area so subscribers can resync: acquisition All, one Display event per
     * channel, trigger Type, and decode All for both buses. This instance listens to its own
     * events, so each Display post also runs updateSampleRate. With four channels the rate is
     * recomputed four times, while the All acquisition event falls into the ignored branch.
     */
    override fun close() {
        ScopeEvents.post(AcquisitionChangeEvent(timebase, AcquisitionChangeType.All))
        for (item in channelList.items) {
            ScopeEvents.post(ChannelChangeEvent(item, ChannelChangeType.Display))
        }
        ScopeEvents.post(TriggerChangeEvent(trigger, TriggerChangeType.Type))
        ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.All, acquisition.subChannel))
        ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.All, acquisition.mainChannel))
    }

    override fun openMeasurement(callback: BooleanConsumer<WaveFormGroupEvent>): ScopeCallback =
        ScopeEvents.subscribe(object {
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(e: WaveFormGroupEvent) {
                callback.accept(e)
            }
        })

    override fun openTrigger(callback: BooleanConsumer<ChannelChangeEvent>): ScopeCallback =
        ScopeEvents.subscribe(object {
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(f: ChannelChangeEvent) {
                callback.accept(f)
            }
        })

    override fun openSerialDecode(callback: BooleanConsumer<TriggerChangeEvent>): ScopeCallback =
        ScopeEvents.subscribe(object {
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(f: TriggerChangeEvent) {
                callback.accept(f)
            }
        })

    override val triggerStates: BooleanConsumer<BusInfo> get() = channelSource

    override val acquisition: DecodeSetup get() = decodeHolder.value

    override fun observeStatus(delegate: (ScopeEvent) -> Unit) {
        return this.scopeUtil().observeStatus(delegate)
    }

    override fun setSink(serialReceiver: WaveByteSink) {
        ScopeEvents.post(ScopeEvent.WaveformRead(serialReceiver))
    }

    override fun openCursor(callback: BooleanConsumer<ScopeStorageChangeEvent>): ScopeCallback =
        ScopeEvents.subscribe(object {
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(e: ScopeStorageChangeEvent) {
                callback.accept(e)
            }
        })

    /**
     * Placed after every property initializer, so horizontal, the averagers and timebaseCalc exist
     * before either handler can run.
     */
    init {
        openDisplay {
                onAcquisitionChanged(it)
        }
        openTrigger {
                onChannelChanged(it)
        }
    }

    override fun observe(delegate: (ScopeEvent) -> Unit) {
        this.scopeUtil().observe(delegate)
    }
}
