package com.brinodex.impl.instr.scope

import app.either.BooleanConsumer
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
import com.brinodex.instr.scope.SerialEvent
import com.brinodex.instr.scope.SerialReceiver
import com.brinodex.instr.scope.WaveBufferSource
import com.brinodex.instr.scope.WaveFormGroupEvent
import com.brinodex.instr.scope.HorizontalControl
import com.brinodex.instr.scope.decode.DecodeChangeType
import com.brinodex.instr.scope.trigger.TriggerChangeType
import com.brinodex.serialization.Scope
import app.decode2.DecodeChangeEvent
import app.decode2.DecodeSetup
import instrument.ScopeController
import app.scope.ScopeEvents
import instrument.applyDefaultSetup
import java.nio.ShortBuffer
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode
import scope.trigger.TriggerChangeEvent
import app.scope.util.ScopeSettingsCopier

/**
 * Settings changes travel as ScopeEvents; this class also listens to its own acquisition and
 * channel events to keep the sample rate and averagers current.
 */
class ScopeInstrument(
    private val options: ScopeOption,
    private val scopeUtil: () -> ScopeCallback2
) : ScopeController {
    /**
     * Built eagerly with this, during construction, unlike the lazy holders below.
     */
    private val storage = com.brinodex.impl.instr.scope.FftStorage(this)


    private val acquisitionSource = BooleanConsumer<ChannelList> {
        onScaleChanged(it)
    }

    private fun onScopeChanged(it: BusInfo?) {
        it?.let {
            ScopeEvents.post(BusFramesEvent(it, this))
        }
    }

    private val channelSource = BooleanConsumer<BusInfo> {
        onScopeChanged(it)
    }
    private val timebaseCalc = TimebaseCalculator(this)
    private val channelCount = options.channelSize
    /**
     * One averager per channel; ChannelInfo.index picks the entry, so it must be below
     * channelSize.
     */
    private var averagers =
        List(channelCount) { WaveAverager() }
    private var navigationAveragers =
        List(channelCount) { WaveAverager() }

    private val acquisition = AcquisitionImpl(this)

    /**
     * Lazy, so these are built on first access after construction, with Kotlin's default
     * synchronized lazy.
     */
    private val measureHolder = lazy { ChannelListImpl(this, channelCount) }
    private val configHolder = lazy { ScopeTriggerImpl(this) }
    private val decodeHolder = lazy { ScopeVerticalControl(this) }


    /**
     * Scale and DeepLen change the sample rate and invalidate running averages, so both recompute
     * and reset; Type resets only when the new type is Average.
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
                if (acquisition.acquisitionType == AcquisitionType.Average) {
                    updateAverageLevels()
                }
            }
            else -> {

            }
        }
    }

    private fun onChannelChanged(event: ChannelChangeEvent) {
        when (event.type) {
            ChannelChangeType.Display -> {
                updateSampleRate()
            }
            else -> {}
        }
    }

    /**
     * A null list is dropped; a zoomed frame skips averaging but is still posted.
     */
    private fun onScaleChanged(it: ChannelList?) {
        it?.let {

            if (!acquisition.isZoomed) {

                applyAverageScale(it.data, acquisition.scale)
            }
            ScopeEvents.post(WaveFormGroupEvent(it, this))
        }
    }

    /**
     * Averaging happens only in Average mode, and the navigation averagers only when the scale is
     * Navigation. The count is set on every frame, so a new averageTimes applies to the next
     * frame.
     */
    private fun applyAverageScale(
        data: List<ChannelInfo>,
        scale: ScaleMode
    ) {
        if (acquisition.acquisitionType == AcquisitionType.Average) {
            for (item in data) {
                val idx = item.index
                averagers[idx].setAverageCount(acquisition.averageTimes.value)
                item.unit.scale.update(averagers[idx].updateBuffer(item.unit.scale))
                if (scale == ScaleMode.Navigation) {
                    navigationAveragers[idx].setAverageCount(acquisition.averageTimes.value)
                    item.probe.scale.update(navigationAveragers[idx].updateBuffer(item.probe.scale))
                }
            }
        }
    }

    private fun updateAverageLevels() {
        // The reset value is 0 under peak detect and 5 otherwise.
        val peak =
            (if (acquisition.isPeakDetect) 0 else 5)
        averagers.forEach {
            it.reset(peak)
        }
        navigationAveragers.forEach {
            it.reset(peak)
        }

    }

    private fun updateSampleRate() {
        InstrContextLog.Trg.logd("updateSampleRate:${timebaseCalc.createSampleInfo().sampleRate}")
        // Divided by 1e6 before being passed on, so 250000000 becomes 250.0.
        acquisition.setSampleRate((timebaseCalc.createSampleInfo().sampleRate) / 1e6)
    }

    override fun setAcquisitionState(value: AcquisitionState) {
        acquisition.setAcquisitionState(value)
    }

    override fun getDeepMemoryLength(): AutoSampleContext =
        timebaseCalc.createAutoSampleContext()

    override fun getChannelList(): ChannelListImpl = measureHolder.value

    override val waveformBuffer: BooleanConsumer<ShortBuffer>? get() = recorder.buffer

    override fun getTrigger(): ScopeTriggerImpl = configHolder.value

    override val recorder: WaveBufferSource get() = storage

    override fun stop() {
        this.scopeUtil().stop()
    }

    override fun getSettings(): ScopeOption = options

    override fun openChannel(callback: BooleanConsumer<BusFramesEvent>): ScopeCallback =
        ScopeEvents.register(object {
            // POSTING delivery runs the callback on the posting thread, synchronously inside
            // ScopeEvents.post.
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(e: BusFramesEvent) {
                callback.accept(e)
            }
        })


    override fun connect(factoryCallback: () -> Unit) {
        val scope = Scope()
        // Default setup goes onto the new Scope before the settings copy, and both happen before
        // connect.
        applyDefaultSetup(scope)

        ScopeSettingsCopier.copySettings(this, scope)
        this.scopeUtil().connect(factoryCallback)
    }

    override fun openFunction(callback: BooleanConsumer<DecodeChangeEvent>): ScopeCallback =
        ScopeEvents.register(object {
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(e: DecodeChangeEvent) {
                callback.accept(e)
            }
        })

    override fun openDisplay(callback: BooleanConsumer<AcquisitionChangeEvent>): ScopeCallback =
        ScopeEvents.register(object {
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(f: AcquisitionChangeEvent) {
                callback.accept(f)
            }
        })

    override fun getChannelStates(): BooleanConsumer<ChannelList> = acquisitionSource

    override fun getTimebase(): HorizontalControl = acquisition

    override fun reset() {
        this.scopeUtil().reset()
    }

    override fun clear() {
        this.scopeUtil().clear()
    }

    override fun loadFile(filepath: String, progressQuery: String, delegate: (ScopeEvent) -> Unit) {
        this.scopeUtil().loadFile(filepath, progressQuery, delegate)
    }

    override fun close() {
        // Reposts every state event so subscribers resync. The handlers registered in init receive
        // these too, so the sample rate and averagers are recomputed.
        ScopeEvents.post(AcquisitionChangeEvent(getTimebase(), AcquisitionChangeType.All))
        for (item in getChannelList().channels) {
            ScopeEvents.post(ChannelChangeEvent(item, ChannelChangeType.Display))
        }
        ScopeEvents.post(TriggerChangeEvent(getTrigger(), TriggerChangeType.Type))
        ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.All, getAcquisition().subChannel))
        ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.All, getAcquisition().mainChannel))
    }

    override fun openMeasurement(callback: BooleanConsumer<WaveFormGroupEvent>): ScopeCallback =
        ScopeEvents.register(object {
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(e: WaveFormGroupEvent) {
                callback.accept(e)
            }
        })

    override fun openTrigger(callback: BooleanConsumer<ChannelChangeEvent>): ScopeCallback =
        ScopeEvents.register(object {
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(f: ChannelChangeEvent) {
                callback.accept(f)
            }
        })

    override fun openSerialDecode(callback: BooleanConsumer<TriggerChangeEvent>): ScopeCallback =
        ScopeEvents.register(object {
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(f: TriggerChangeEvent) {
                callback.accept(f)
            }
        })

    override fun getTriggerStates(): BooleanConsumer<BusInfo> = channelSource

    override fun getAcquisition(): DecodeSetup = decodeHolder.value

    override fun observeStatus(delegate: (ScopeEvent) -> Unit) {
        return this.scopeUtil().observeStatus(delegate)
    }

    override fun addSerialReceiver(serialReceiver: SerialReceiver) {
        // Only posts an event; nothing is stored here.
        ScopeEvents.post(SerialEvent.SerialFrameEvent(serialReceiver))
    }

    override fun openCursor(callback: BooleanConsumer<ScopeStorageChangeEvent>): ScopeCallback =
        ScopeEvents.register(object {
            @Subscribe(threadMode = ThreadMode.POSTING)
            fun onEvent(e: ScopeStorageChangeEvent) {
                callback.accept(e)
            }
        })

    /**
     * This block comes after every property initializer, so the handlers see fully built fields
     * once events arrive.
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
