/*
 * Builds and keeps up to date the observable state that the oscilloscope waveform area reads, and
 * turns the area's gestures into writes on the scope device, runtime configuration and the feature
 * models. initialize() must run once, before anything else: it binds the scope device, fills every
 * sub-state from current values, then subscribes to device callbacks and model listeners. Each
 * listener maps one change type onto a few ObservableField writes, often by re-reading the model
 * instead of trusting the event payload. The ControlWriter overrides route a pixel or index delta
 * to the channel, reference, math or timebase target chosen by RuntimeConfig.selectedChannel and
 * graphMode, clamping through the device helpers. A short-lived suppress flag plus a 500 ms
 * Handler task decide whether the trigger-level label is shown.
 */
package com.brinodex.vds.launch.graph.vm

import app.analysis.offset
import app.analysis.position
import android.os.Handler
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import app.ui.isChannel
import app.ui.isReference
import com.brinodex.base.ChannelType
import com.brinodex.base.GraphMode
import com.brinodex.cursor.CursorLineType
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.BusFramesEvent
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.ChannelChangeType
import com.brinodex.instr.scope.HorizontalControl
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.decode.DecodeChangeType
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.TriggerChangeType
import com.brinodex.plugin.display.DisplayMode
import com.brinodex.util.NumberUtils
import com.brinodex.instr.scope.AcquisitionState
import com.brinodex.vds.launch.channel.vm.ChannelListVM
import com.brinodex.vds.launch.cursor.model.CursorChangeType
import com.brinodex.vds.launch.mainActivity.vm.ChannelScaleViewModel
import com.brinodex.vds.launch.math.model.MathController
import com.brinodex.vds.launch.math.model.MathEvent
import com.brinodex.vds.launch.math.vm.MATHTYPE
import com.brinodex.vds.launch.model.RuntimeConfig
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.userset.model.WaveformRecorder
import com.brinodex.vds.launch.userset.vm.ChannelSettingsViewModel
import com.brinodex.vds.launch.waveformmodel.WaveformModelHolder
import com.brinodex.vds.launch.waveformscope.BackgroundGridStyle
import com.brinodex.vds.launch.waveformscope.datacenter.BackgroundState
import com.brinodex.vds.launch.waveformscope.datacenter.BusState
import com.brinodex.vds.launch.waveformscope.datacenter.ChannelState as TorviTiaState
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.CursorState
import com.brinodex.vds.launch.waveformscope.datacenter.DataCenterState
import com.brinodex.vds.launch.waveformscope.datacenter.TriggerState
import com.brinodex.vds.launch.waveformscope.datacenter.WaveformState
import com.brinodex.vds.launch.waveformscope.gesture.TorviTiaLineType
import app.cursor3.CursorController
import app.decode2.DecodeChangeEvent
import app.display2.DisplaySettings
import app.display.DisplayAction as ChangeType
import app.chart.ChangeListener
import app.torvitia.TorviTiaAction
import app.scope.control.HorizontalControl as TorviTiaModelHolder
import app.reference2.ReferenceChange
import app.reference2.ReferenceManager
import app.scope.util.clampIndex
import app.scope.util.clampOffset
import app.scope.util.triggerPoint
import com.brinodex.vds.domain.BusPacket
import io.reactivex.subjects.PublishSubject
import app.decode.DecodeState
import app.decode.TriggerLevelModel

/**
 * 图形视图模型
 *
 * 持有波形区域的各子状态，并把示波器设备、运行时配置及各业务模型的变化同步到这些状态。
 * 实现 DataCenterState / ControlWriter 接口，分别为 UI 提供读取和写入能力。
 *
 * 子状态聚合：
 * - scopeDataSource：[WaveformGraphViewModel]
 * - channelItems：[GraphChannelState] × 4
 * - refItems：[WaveformDisplayState] × 4
 * - mathState：[DisplayToggleState]
 * - decodeState：[DecodeViewModel]
 * - triggerState：[TriggerLevelViewModel]
 * - cursorState：[CursorViewModel]
 * - measureState：[TorviTiaViewModel]
 * - scaleState：[TimebaseState]
 * - backgroundState：[BackgroundGridViewModel]
 */
class GraphViewModel(viewModelStoreOwner: ViewModelStoreOwner) : DataCenterState, ControlWriter {

    // ========== BY_LAZY_MODEL_HOLDER — 各业务模块引用 ==========
    private val cursorModel by lazy { CursorController.getInstance() }
    private val torviTiaModel by lazy { TorviTiaModelHolder.obtain }
    private val refModel by lazy { ReferenceManager.getInstance() }
    private val userSetModel by lazy { WaveformRecorder.getInstance() }
    /**
     * The three ViewModelProvider lookups go through the owner passed to the constructor, so they
     * return the same instances that other screens of that owner share.
     */
    private val mainViewModel by lazy { ViewModelProvider(viewModelStoreOwner).get(ChannelScaleViewModel::class.java) }
    private val channelViewModel by lazy { ViewModelProvider(viewModelStoreOwner).get(ChannelListVM::class.java) }
    private val userSetViewModel by lazy { ViewModelProvider(viewModelStoreOwner).get(ChannelSettingsViewModel::class.java) }
    private val mathModel by lazy { MathController.getInstance() }
    private val gridModel by lazy { DisplaySettings.instance }
    val decodeModel by lazy { TriggerLevelModel.instance() }

    // ========== WAVEFORM_MODEL_HOLDER — 波形数据持有者（channelModel / refModel / computedModel / updates） ==========
    private val waveformModelHub: WaveformModelHolder get() = WaveformModelHolder

    // ========== STATE_FLAGS — 应用全局状态标记（运行模式/当前通道） ==========
    val graphMode = ObservableField(RuntimeConfig.graphMode)
    val selectedChannel = ObservableField(RuntimeConfig.selectedChannel)
    // ========== VIEW_MODELS — 各子状态视图模型 ==========
    private val scopeDataSource = WaveformGraphViewModel(waveformModelHub.waveformModel,waveformModelHub.refWaveformModel,waveformModelHub.computedModel)
    /**
     * Four entries indexed 0..3; the code uses CH1..CH4 ordinals and device probeIndex values
     * directly as indexes into this list.
     */
    val channelItems = List(4) { ChannelState(it) }
    val refItems = List(4) { WaveformDisplayState(it) }
    val mathState = DisplayToggleState()
    val decodeState = DecodeViewModel()
    val triggerState = TriggerLevelViewModel()
    val cursorState = CursorViewModel()
    val measureState = TorviTiaViewModel()
    val scaleState = TimebaseState()
    val backgroundState = BackgroundGridViewModel()

    // ========== SCOPE_DEVICE — 示波器设备引用与抑制标志 ==========
    private lateinit var scope: ScopeDevice
    /**
     * Set to true by onScaleChanged and onOffsetChanged and cleared only by resetSuppress; while
     * it is true, scheduleSuppressReset keeps the trigger-level label hidden.
     */
    private var suppressUpdate = false

    fun isRuntimeFlagSet(): Boolean {
        return RuntimeConfig.isActive()
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object, so
     * construction must happen on a Looper thread such as the main thread.
     */
    private val handler = Handler()
    /**
     * One shared Runnable instance, so removeCallbacks in scheduleSuppressReset can cancel the
     * pending reset before a new one is posted.
     */
    private val resetSuppressTask = Runnable { resetSuppress() }

    fun initialize() {
        // Must come first; every update call that follows reads scope.
        scope = ScopeManager.scopeInstrument
        //初始化静态数据
        RuntimeConfig.also {
            // The listener is subscribed before the initial fill, so a selected-channel or mode
            // change made while the state is being filled still reaches the fields.
            it.subscribe(runtimeConfigListener)
            updateAllChannels()
            updateRefItems()
            refreshMathState()
            decodeState.updateFromDecode(scope.acquisition)
            // When a reference is selected the timebase fields were already filled by
            // updateRefItems through updateRefState, so the device timebase would overwrite them
            // here.
            if (!it.selectedChannel.isReference()) updateScaleState(scaleState, scope.timebase)
            updateHorizontalState(scaleState)
        }

        triggerState.updateFromTriggerLevelModel(decodeModel)
        backgroundState.gridIntensity.set(gridModel.position)
        backgroundState.backgroundGridStyle.set(gridModel
            .displayMode.toBackgroundGridStyle())
        // The level control starts enabled only when the acquisition is not scanning, the trigger
        // type is neither CAN nor LIN, and the trigger source index is below 8; the later
        // Run/Stop/Scale updates apply only the first two conditions.
        triggerState.triggerLevelEnabled.set(isScanning(scope.timebase).let {
            !it && (scope.trigger.type != ScopeTriggerType.Can) && (scope.trigger.type != ScopeTriggerType.Lin) && scope.trigger.selectedChannel < 8
        })

        //初始化事件变化监听
        scope.openTrigger {
            onChannelChange(it)
        }
        // probeIndex is used as a ChannelType ordinal, so probes 0..3 report their enabled state
        // as CH1..CH4.
        scope.channelList.items.forEach {
            RuntimeConfig.setChannelEnabled(ChannelType.values()[it.probeIndex], it.isProbeEnabled)
        }
        scope.openDisplay {
            onAcquisitionChange(it)
        }
        scope.openChannel {
            onDomainChanged(it)
        }
        // Sub channel feeds decodeBusType and main channel feeds decodeBusTypeChoice;
        // onDecodeChange keeps the same pairing for decode numbers 1 and 2.
        decodeState.decodeBusType.set(scope.acquisition.subChannel.busType)
        decodeState.decodeBusTypeChoice.set(scope.acquisition.mainChannel.busType)

        scope.openFunction {
            onDecodeChange(it)
        }

        // Trigger-level listener: source changes only refresh visibility and position, level
        // changes also show the label for 500 ms, a type change re-reads the whole trigger state,
        // and Cleared resets the level mode as well.
        decodeModel.subscribe(object : ChangeListener<DecodeState> {
            override fun onChanged(t: DecodeState) {
                when (t) {
                    is DecodeState.BusEvent -> {
                        when (t.event.type) {
                            DecodeChangeType.CANSource -> updateTriggerDisplay()
                            DecodeChangeType.LINSource -> updateTriggerDisplay()
                            DecodeChangeType.Level -> scheduleSuppressReset()
                            else -> {

                            }
                        }
                    }
                    is DecodeState.TriggerEvent -> {
                        when (t.event.type) {
                            TriggerChangeType.Type -> triggerState.updateFromTriggerLevelModel(decodeModel)
                            TriggerChangeType.Source -> updateTriggerDisplay()
                            TriggerChangeType.Level -> scheduleSuppressReset()
                            else -> {

                            }
                        }

                    }
                    else -> {
                        if (t == DecodeState.Cleared) {
                            triggerState.triggerLevelMode.set(decodeModel.levelMode())
                            updateTriggerDisplay()
                        }
                    }
                }
            }
        })

        cursorModel.subscribe(object : ChangeListener<CursorChangeType> {
            override fun onChanged(t: CursorChangeType) {

                when (t) {
                    CursorChangeType.Switch -> cursorState.cursorVisible.set(cursorModel.isXOrYEnabled())
                    // LocalData and ReloadData are handled alike: the positions are copied into
                    // cursorState and their x1/x2 are written back to the model as time positions.
                    CursorChangeType.LocalData -> {
                        cursorState.cursorLimits.set(cursorModel.getPositions())
                        cursorModel.setTimePositions(cursorModel.getPositions().x1, cursorModel.getPositions().x2)
                    }
                    CursorChangeType.Type -> cursorState.cursorTypeChoice.set(cursorModel.getCursorType())
                    CursorChangeType.SelectedLine -> cursorState.cursorLineType.set(cursorModel.getSelectedLine())
                    CursorChangeType.PressState -> cursorState.cursorLocked.set(cursorModel.isPressed())
                    CursorChangeType.ReloadData -> {
                        cursorState.cursorLimits.set(cursorModel.getPositions())
                        cursorModel.setTimePositions(cursorModel.getPositions().x1, cursorModel.getPositions().x2)
                    }
                    else -> {

                    }
                }
            }
        })
        // Initial fill is done after subscribing, so a change that fires in between is still
        // re-read here.
        cursorState.updateFromCursorModel(cursorModel)
        torviTiaModel.subscribe(object : ChangeListener<TorviTiaAction> {
            override fun onChanged(t: TorviTiaAction) {
                when (t) {
                    is TorviTiaAction.AngleAction -> measureState.phaseAngle.set(t.angle)
                    is TorviTiaAction.CylinderNumAction -> measureState.phaseValue.set(t.cylinderNum)
                    is TorviTiaAction.SwitchAction -> measureState.phaseEnabled.set(t.enabled)
                    is TorviTiaAction.FirstLineAction -> {
                        measureState.scaleValue.set(t.firstLine)
                        torviTiaModel.setPositions(torviTiaModel.offsetValue, torviTiaModel.scaleValue)
                    }
                    is TorviTiaAction.LastLineAction -> {
                        measureState.scaleRange.set(t.lastLine)
                        torviTiaModel.setPositions(torviTiaModel.offsetValue, torviTiaModel.scaleValue)
                    }
                    is TorviTiaAction.EnabledAction -> measureState.phaseInverted.set(t.enabled)
                    // a whole new preference (an automotive alternative's, a loaded or reset one)
                    is TorviTiaAction.ChangedAction -> measureState.updateTorviTiaModel(torviTiaModel)
                    else -> {}
                }
            }
        })

        measureState.updateTorviTiaModel(torviTiaModel)
        // Reference listener: bind-data and horizontal-offset changes also refresh the timebase
        // fields, but only when a reference channel is selected; a missing entity gives an offset
        // of 0.
        refModel.subscribe(object : ChangeListener<ReferenceChange> {
            override fun onChanged(t: ReferenceChange) {
                when (t) {
                    is ReferenceChange.BindDataChange -> {
                        refItems[t.chNum].let {
                            it.visible.set(refModel.isChannelEnabled(t.chNum))
                            it.intensity.set(refModel.getEntity(t.chNum)?.offset ?: 0)
                        }
                        updateRefState(scaleState)
                    }
                    is ReferenceChange.HorOffsetChange -> updateRefState(scaleState)
                    is ReferenceChange.VerOffsetChange -> {
                        refItems[t.chNum].intensity.set(refModel.getEntity(t.chNum)?.offset ?: 0)
                    }
                    is ReferenceChange.SwitchChange -> {
                        // A global switch change re-reads the visibility of all four references
                        // instead of only one.
                        refItems.forEachIndexed { index, displayState ->
                            displayState.visible.set(refModel.isChannelEnabled(index))
                        }
                    }
                    is ReferenceChange.ChannelSwitchChange -> {
                        refItems[t.chNum].visible.set(refModel.isChannelEnabled(t.chNum))
                    }
                    else -> {
                    }
                }
            }
        })
        mathModel.subscribe(object : ChangeListener<MathEvent> {
            override fun onChanged(t: MathEvent) {
                when (t) {
                    is MathEvent.SwitchEvent -> mathState.gridEnabled.set(mathModel.isSwitchOn)
                    is MathEvent.RefreshEvent -> mathState.flagLevel.set(mathModel.activeSetting)
                    else -> {}
                }
            }
        })
        gridModel.subscribe(object : ChangeListener<ChangeType> {
            override fun onChanged(t: ChangeType) {
                when (t) {
                    is ChangeType.SetIntensity -> backgroundState.gridIntensity.set(t.intensity)
                    is ChangeType.SetMode -> backgroundState.backgroundGridStyle.set(t.model.toBackgroundGridStyle())
                    else -> {
                        // Ready carries no payload, so intensity and grid style are re-read from
                        // the model, as in initialize().
                        if (t == ChangeType.Ready) {
                            backgroundState.gridIntensity.set(gridModel.position)
                            backgroundState.backgroundGridStyle.set(gridModel.displayMode.toBackgroundGridStyle())
                        }
                    }
                }
            }

        })
    }

    /**
     * Declared after initialize() but built at construction time as a property, so it exists
     * before initialize() subscribes it.
     */
    private val runtimeConfigListener = object : ChangeListener<RuntimeConfig.RuntimeConfigType> {
        override fun onChanged(t: RuntimeConfig.RuntimeConfigType) {

            if (t == RuntimeConfig.RuntimeConfigType.GraphMode) {
                graphMode.set(RuntimeConfig.graphMode)
            }
            if (t == RuntimeConfig.RuntimeConfigType.SelectedChannel) {
                // A selected-channel change moves the highlight over all channels, math and
                // references, then refreshes the timebase or math fields for the new kind of
                // selection.
                val value = RuntimeConfig.selectedChannel
                if (selectedChannel.get() != value) {
                    selectedChannel.set(value)
                }
                val ch = value.ordinal
                channelItems.forEach {
                    // Exactly one of the four channel items is highlighted when a CH1..CH4 ordinal
                    // matches its index; any other selection clears all four.
                    if (it.channelIndex == ch) {
                        it.channelHighlighted.set(true)
                    } else {
                        it.channelHighlighted.set(false)
                    }
                }

                mathState.labelEnabled.set(value == ChannelType.Math)
                // Reference items are addressed by offset from Ref1, so Ref1..Ref4 select indexes
                // 0..3 and only a reference selection lands inside that range.
                val refCh = value.ordinal - ChannelType.Ref1.ordinal
                refItems.forEach {
                    if (it.index == refCh) {
                        it.highlighted.set(true)
                    } else {
                        it.highlighted.set(false)
                    }
                }
                if (value.isChannel()) {
                    updateScaleState(scaleState, scope.timebase)
                } else if (value.isReference()) {
                    updateRefState(scaleState)
                } else {
                    updateMathState(mathState)
                }
            }
        }
    }


    override val bus: BusState get() = decodeState
    override val waveform: WaveformState get() = scopeDataSource
    override val channel: TorviTiaState get() = measureState
    override val cursor: CursorState get() = cursorState
    override val background: BackgroundState get() = backgroundState
    /**
     * Each read creates a new WaveformScopeStateAdapter wrapped around this object; no adapter is
     * cached.
     */
    override val trigger: TriggerState
        get() = WaveformScopeStateAdapter(this)

    /**
     * During recording playback, returns the channel's current channelIndex minus the value stored
     * for that channel, e.g. 120 live and 100 stored give 20; outside playback it returns 0.
     * Non-CH types fall back to index 0.
     */
    override fun getChannelOffset(channelType: ChannelType): Int {
        return if (userSetModel.isPlaying()) {
            when (channelType) {
                ChannelType.CH1 -> 0
                ChannelType.CH2 -> 1
                ChannelType.CH3 -> 2
                ChannelType.CH4 -> 3
                else -> 0
            }.let {
                val raw = channelViewModel.channels[it].channelIndex.get()
                val dataOffset = userSetViewModel.channelValues.value!![it]
                raw - dataOffset
            }
        } else {
            0
        }
    }

    override fun setCursorIndex(position: Int) {
        userSetModel.seekFrame(position)
    }

    /**
     * For CH1..CH4 the new offset is the channel's channelRange plus the drag x passed through
     * clampIndex, e.g. range 200 and x = -30 write the clamped value of 170 to the device.
     */
    override fun setCursorStart(x: Int) {
        when (RuntimeConfig.selectedChannel) {
            ChannelType.CH1, ChannelType.CH2, ChannelType.CH3, ChannelType.CH4 -> {
                val index = RuntimeConfig.selectedChannel.ordinal
                val offset = rawToOffset(index, channelItems[index].channelRange.get() + x)
                scope.channelList[index].setOffset(offset)
            }
            ChannelType.Math -> mathModel.shiftIndex(x)
            ChannelType.Ref1, ChannelType.Ref2, ChannelType.Ref3, ChannelType.Ref4 -> {
                refModel.apply {
                    if (x > 0) resumeEntity() else stopEntity()
                }
            }
            else -> {

            }
        }
    }

    override fun setTorviTiaLine(position: Int, type: TorviTiaLineType) {
        when (type) {
            TorviTiaLineType.FirstLine -> {
                torviTiaModel.decreaseOffset(position)
            }
            TorviTiaLineType.LastLine -> {
                torviTiaModel.decreaseScale(position)
            }
        }
    }

    /**
     * The selection is read from mainViewModel, not RuntimeConfig; any type other than CH1..CH4
     * uses the scale field of the first channel.
     */
    override fun setTorviTiaIndex(position: Int) {
        val type = mainViewModel.selectedChannel.get()
        val scaleValue = when (type) {
            ChannelType.CH1 -> {
                channelViewModel.channels[0].scaleField.get()
            }
            ChannelType.CH2 -> {
                channelViewModel.channels[1].scaleField.get()
            }
            ChannelType.CH3 -> {
                channelViewModel.channels[2].scaleField.get()
            }
            ChannelType.CH4 -> {
                channelViewModel.channels[3].scaleField.get()
            }
            else -> {
                channelViewModel.channels[0].scaleField.get()
            }
        }
        userSetModel.setVertical(position, type!!, scaleValue)
    }

    /**
     * During playback returns the live channelIndex of the mapped channel, with non-CH types
     * mapped to the first channel; outside playback it returns 0.
     */
    override fun getChannelScale(channelType: ChannelType): Int {
        return if (userSetModel.isPlaying()) {
            when (channelType) {
                ChannelType.CH1 -> {
                    0
                }
                ChannelType.CH2 -> {
                    1
                }
                ChannelType.CH3 -> {
                    2
                }
                ChannelType.CH4 -> {
                    3
                }
                else -> {
                    0
                }
            }.let {
                channelViewModel.channels[it].channelIndex.get()
            }
        } else {
            0
        }
    }

    override fun getChannelScaleMap(): Map<ChannelType, Float> {
        return userSetModel.getChannelScaleFactors()
    }

    /**
     * During playback the result is stored memoryDepth minus device memoryDepth divided by the
     * scale factor, e.g. depth 1000 and factor 2 give 500, and a stored 600 yields 100; otherwise
     * 0.
     */
    override fun getTorviTiaValue(): Float {
        return if (userSetModel.isPlaying()) {
            val rawValue = ScopeManager.scopeInstrument.timebase.memoryDepth / getCursorRatio()
            val tail = userSetViewModel.memoryDepth
            -(rawValue - tail.value!!)
        } else {
            0f
        }
    }

    override fun setCursorLine(cursorLineChoose: CursorLineType) {
        cursorModel.selectLine(cursorLineChoose)
    }

    override fun setCursorChannel(channelType: ChannelType) {
        // Ignored while RuntimeConfig reports a connection, and writes the selection only when it
        // changes.
        if (RuntimeConfig.isConnected()) return
        if (RuntimeConfig.selectedChannel != channelType) RuntimeConfig.selectedChannel = channelType
    }

    /**
     * Horizontal drag routing: reference → entity X, FFT math → FFT mode, Normal mode → main
     * memory depth, any other mode → delay of the inner zoom timebase.
     */
    override fun setCursorWindow(position: Int) {
        val channelType = RuntimeConfig.selectedChannel
        if (channelType.isReference()) {
            refModel.setEntityX(position)
        } else if (channelType == ChannelType.Math && mathModel.mathType == MATHTYPE.FFT) {
            mathModel.setFftMode(position)
        } else if (isNormalMode) {
            // In Normal mode a drag moves the main timebase only when the view is not in
            // Navigation scale or acquisition is stopped, e.g. depth 1000 plus 50 becomes 1050,
            // then clamped to the calibration range.
            if (!isHorizontalZoomed || scope.timebase.isStopped) {
                val offset = scope.timebase.memoryDepth
                scope.timebase.setMemoryDepth(clampTimeOffset(false, offset + position))
            }
        } else {
            // The zoom delay starts from the inner timebase's memoryDepth and is clamped against
            // that inner timebase's calibration range.
            val offset = scope.timebase.timebase.memoryDepth
            scope.timebase.timebase.setDelay(clampTimeOffset(true, offset + position))
        }
    }

    override fun setCursorVisible(visible: Boolean) {
        torviTiaModel.isEnabled = visible
    }

    override fun setCursorRatio(ratio: Double) {
        // Ratio is scaled by the inner timebase's scale and truncated, e.g. 0.5 × 200 = 100, then
        // handled as a horizontal drag.
        setCursorWindow((ratio * scope.timebase.timebase.scale).toInt())
    }

    /**
     * Vertical drag routing: CH1..CH4 add the delta to the device channelIndex, clamp it and write
     * it with setBandwidth; references move Y; all other selections go to the math model.
     */
    override fun setCursorSpacing(position: Int) {
        when (RuntimeConfig.selectedChannel) {
            ChannelType.CH1, ChannelType.CH2, ChannelType.CH3, ChannelType.CH4 -> {
                val index = RuntimeConfig.selectedChannel.ordinal
                val offset = offsetToRaw(index, scope.channelList[index].channelIndex + position)
                scope.channelList[index].setBandwidth(offset)
            }
            ChannelType.Ref1, ChannelType.Ref2, ChannelType.Ref3, ChannelType.Ref4 -> {
                refModel.setEntityY(position)
            }
            else -> {
                mathModel.adjustOffset(position)
                // The math flag level is refreshed right away here rather than waiting for a math
                // RefreshEvent.
                mathState.flagLevel.set(mathModel.activeSetting)
            }
        }
    }

    override fun setCursorLineAt(position: Int, cursorLineChoose: CursorLineType) {
        cursorModel.moveLine(position, cursorLineChoose)
    }

    /**
     * Bus 0 drives the sub channel and the bottom decode row, bus 1 the main channel and the top
     * row, e.g. busOffset 10 with delta 5 writes 15 to both the state and the polarity; any other
     * index is ignored.
     */
    override fun setCursorRange(busIndex: Int, delta: Int) {
        if (busIndex == 0) {
            val range = decodeState.busOffset + delta
            decodeState.decodeRowBottom.set(range)
            scope.acquisition.subChannel.polarity = range
        } else if (busIndex == 1) {
            val range = decodeState.busPosition + delta
            decodeState.decodeRowTop.set(range)
            scope.acquisition.mainChannel.polarity = range
        }
    }

    override fun getCursorRatio(): Float {
        return userSetModel.getScaleFactor()
    }

    /**
     * Same routing as setCursorWindow, but for scale: reference start/pause by sign, FFT
     * horizontal scale, Normal-mode divisions from channelCount plus delta, else the inner
     * timebase position, both passed through convertScale.
     */
    override fun setCursorPosition(position: Int) {
        val channelType = RuntimeConfig.selectedChannel
        if (channelType.isReference()) {
            if (position > 0) {
                refModel.startEntity()
            } else refModel.pauseEntity()
        } else if (channelType == ChannelType.Math && mathModel.mathType == MATHTYPE.FFT) {
            mathModel.changeHorizontalScale(position)
        } else if (isNormalMode) {
            val value = scope.timebase.channelCount + position
            scope.timebase.setDivisions(clampTimebaseValue(value))
        } else {
            val value = scope.timebase.timebase.position + position
            scope.timebase.timebase.position = clampTimebaseValue(value)
        }
    }

    override fun setCursorLocked(lock: Boolean) {
        cursorModel.setPressed(lock)
    }

    /**
     * Computed on each read from RuntimeConfig, so it follows mode changes without a listener.
     */
    val isNormalMode: Boolean get() = RuntimeConfig.graphMode == GraphMode.Normal

    /**
     * Navigation scale mode counts as zoomed; reads scope, so it also needs initialize() first.
     */
    val isHorizontalZoomed: Boolean get() = scope.timebase.scale == ScaleMode.Navigation

    /**
     * Raw update streams of the live, computed and reference waveform models, handed out as they
     * are.
     */
    fun getWaveformUpdates(): PublishSubject<Any> = waveformModelHub.updates
    fun getComputedUpdates(): PublishSubject<Any> = waveformModelHub.computedUpdates
    fun getRefUpdates(): PublishSubject<Any> = waveformModelHub.refWaveformModel.updates


    /**
     * Every channel item copies its device channel, and the highlight is reset from the current
     * selection.
     */
    private fun updateAllChannels() {
        val channels = scope.channelList
        channelItems.forEach {
            it.updateFromChannel(channels[it.channelIndex])
            it.channelHighlighted.set(RuntimeConfig.selectedChannel.ordinal == it.channelIndex)
        }
    }

    private fun refreshMathState() {
        mathState.flagLevel.set(mathModel.activeSetting)
    }

    private fun updateRefItems() {
        refItems.forEach {
            it.visible.set(refModel.isChannelEnabled(it.index))
            it.intensity.set(refModel.getEntity(it.index)?.offset ?: 0)
        }
        updateRefState(scaleState)
    }

    private fun updateMathState(l: DisplayToggleState) {
        l.flagLevel.set(mathModel.activeSetting)
    }

    /**
     * Acts only when a reference is selected; Normal mode writes the entity position as a Long
     * delay, any other mode writes it truncated to Int into timebaseMode, and a missing entity
     * gives 0.
     */
    private fun updateRefState(k: TimebaseState) {
        val value = RuntimeConfig
        if (value.selectedChannel.isReference()) {
            val index = value.selectedChannel.ordinal - ChannelType.Ref1.ordinal
            val refEnabled = refModel.isChannelEnabled(index)
            k.timebaseVisible.set(refEnabled)
            if (value.graphMode == GraphMode.Normal) {
                k.timebaseDelay.set(refModel.getEntity(index)?.position ?: 0L)
            } else {
                k.timebaseMode.set((refModel.getEntity(index)?.position ?: 0L).toInt())
            }
        }
    }

    /**
     * Used only by setCursorSpacing; the result comes from the channel's clampOffset, not from a
     * conversion done here.
     */
    private fun offsetToRaw(channelIndex: Int, value: Int): Int {
        val channel = scope.channelList[channelIndex]
        return channel.clampOffset(value)
    }

    private fun rawToOffset(channelIndex: Int, value: Int): Int {
        val channel = scope.channelList[channelIndex]
        return channel.clampIndex(value)
    }

    /**
     * Passes the raw value and the current scale mode to convertScale on the device timebase.
     */
    private fun clampTimebaseValue(value: Int): Int {
        val timebase = scope.timebase
        return timebase.convertScale(value, timebase.scale)
    }

    /**
     * zoom = false clamps against the main timebase calibration, zoom = true against the inner
     * zoom timebase; each value is also logged.
     */
    private fun clampTimeOffset(zoom: Boolean, value: Long): Long {
        InstrContextLog.Trg.logd("getOffsetRange:$value")
        return if (!zoom) {
            NumberUtils.clampToRange(value, scope.timebase.calibration)
        } else {
            NumberUtils.clampToRange(value, scope.timebase.timebase.calibration)
        }
    }

    /**
     * Destructures triggerPoint into a time and a divisor, e.g. triggerPosition 5000 with divisor
     * 100 returns (time, 50).
     */
    private fun computeHorizontalScale(): Pair<Long, Int> {
        val timebase = scope.timebase
        val (time, delay) = timebase.triggerPoint
        return Pair(time, (timebase.triggerPosition / delay).toInt())
    }

    private fun updateHorizontalState(k: TimebaseState): Unit {
        val (memoryDepth, position) = computeHorizontalScale()
        k.timebaseRange.set(memoryDepth)
        k.timebaseOffset.set(position.toLong())
    }

    // 显示电平标签，500ms 后由 resetSuppressTask 隐藏
    private fun scheduleSuppressReset(): Unit {
        updateTriggerDisplay()
        triggerState.triggerLevelText.set(decodeModel.levelText())
        triggerState.triggerLevelVisible.set(!suppressUpdate)
        triggerState.triggerLevelOffset.set(decodeModel.holdoffIndex())
        handler.removeCallbacks(resetSuppressTask)
        handler.postDelayed(resetSuppressTask, 500)
    }

    private fun updateTriggerDisplay(): Unit {
        triggerState.triggerLevelVisible.set(decodeModel.enabled())
        triggerState.triggerLevelPercent.set(decodeModel.holdoffIndex())
    }

    /**
     * Clears the flag and hides the level label; it runs only through resetSuppressTask.
     */
    private fun resetSuppress() {
        suppressUpdate = false
        triggerState.triggerLevelVisible.set(false)
    }

    /**
     * Setting the flag before forwarding the event keeps the level label hidden on the next level
     * change, until the delayed reset runs.
     */
    private fun onScaleChanged(d: ChannelChangeEvent): Unit {
        suppressUpdate = true
        decodeModel.applyScale(d)
    }

    /**
     * With a reference selected, only Navigation mode writes the delay; otherwise the timebase is
     * shown only outside Navigation, the delay is always written, and Navigation also copies the
     * inner memory depth into timebaseMode.
     */
    private fun updateScaleState(k: TimebaseState, n: HorizontalControl): Unit {
        if (RuntimeConfig.selectedChannel.isReference()) {
            if (n.scale == ScaleMode.Navigation) {
                k.timebaseDelay.set(n.memoryDepth)
            }
        } else {
            k.timebaseVisible.set(n.scale != ScaleMode.Navigation)
            k.timebaseDelay.set(n.memoryDepth)
            if (n.scale == ScaleMode.Navigation) {
                k.timebaseMode.set(n.timebase.memoryDepth.toInt())
            }
        }
    }

    private fun onOffsetChanged(d: ChannelChangeEvent): Unit {
        suppressUpdate = true
        decodeModel.applyOffset(d)
    }

    /**
     * Level control is disabled while scanning or for CAN and LIN triggers, and enabled otherwise.
     */
    private fun updateAcquisitionState(b: AcquisitionChangeEvent) {
        if (isScanning(b.acquisition)) {
            triggerState.triggerLevelEnabled.set(false)
        } else if (scope.trigger.type == ScopeTriggerType.Can || scope.trigger.type == ScopeTriggerType.Lin) {
            triggerState.triggerLevelEnabled.set(false)
        } else triggerState.triggerLevelEnabled.set(true)
    }

    private fun isScanning(timebase: HorizontalControl) = timebase.acquisitionState == AcquisitionState.Scan

    /**
     * An exhaustive when with no else, so a new DisplayMode constant stops compilation until it is
     * mapped here.
     */
    private fun DisplayMode.toBackgroundGridStyle(): BackgroundGridStyle {
        return when (this) {
            DisplayMode.Full -> BackgroundGridStyle.Full
            DisplayMode.Grid -> BackgroundGridStyle.Grid
            DisplayMode.Retical -> BackgroundGridStyle.Reticle
            DisplayMode.Frame -> BackgroundGridStyle.Frame
        }
    }

    private fun onDomainChanged(c: BusFramesEvent): Unit {
        // Secondary goes to decodeResult and primary to decodeConfig; both are cast with as, so a
        // value that is not a BusPacket throws ClassCastException.
        decodeState.decodeResult.set(c.busInfo.secondary as BusPacket)
        decodeState.decodeConfig.set(c.busInfo.primary as BusPacket)
    }

    /**
     * Decode number 1 maps to the sub channel and 2 to the main channel; other numbers and other
     * change types leave the state unchanged.
     */
    private fun onDecodeChange(a: DecodeChangeEvent): Unit {
        when (a.type) {
            DecodeChangeType.Switch -> {
                when (a.decode.number) {
                    1 -> {
                        decodeState.decodeEnabled.set(scope.acquisition.subChannel.isEnabled)
                    }
                    2 -> {
                        decodeState.decodeOverlayEnabled.set(scope.acquisition.mainChannel.isEnabled)
                    }
                }

            }
            DecodeChangeType.BusType -> {
                when (a.decode.number) {
                    1 -> {
                        decodeState.decodeBusType.set(scope.acquisition.subChannel.busType)
                    }
                    2 -> {
                        decodeState.decodeBusTypeChoice.set(scope.acquisition.mainChannel.busType)
                    }
                }
            }
            DecodeChangeType.Offset -> {
                when (a.decode.number) {
                    1 -> {
                        decodeState.decodeRowBottom.set(scope.acquisition.subChannel.polarity)
                    }
                    2 -> {
                        decodeState.decodeRowTop.set(scope.acquisition.mainChannel.polarity)
                    }
                    else -> {
                    }
                }
            }
            else -> {
            }
        }
    }

    /**
     * probeIndex indexes channelItems directly; All re-reads all four channels, and other change
     * types are ignored.
     */
    private fun onChannelChange(d: ChannelChangeEvent): Unit {
        when(d.type) {
            ChannelChangeType.Display -> {
                val channel = d.channel
                channelItems[channel.probeIndex].channelEnabled.set(d.channel.isProbeEnabled)
            }
            ChannelChangeType.Scale -> {
                channelItems[d.channel.probeIndex].channelRange.set(d.channel.range)
                onScaleChanged(d)
            }
            ChannelChangeType.Offset -> {
                channelItems[d.channel.probeIndex].channelOffset.set(d.channel.channelIndex)
                onOffsetChanged(d)
            }
            ChannelChangeType.All -> updateAllChannels()
            else -> {
            }
        }

    }

    /**
     * Scale and zoom-scale changes refresh the horizontal range only outside Normal mode, then
     * refresh the timebase fields and level enablement; offset changes write the main depth in
     * Normal mode, or the range and inner depth otherwise.
     */
    private fun onAcquisitionChange(it: AcquisitionChangeEvent) {

        when (it.type) {
            AcquisitionChangeType.Scan -> updateScaleState(scaleState, it.acquisition)
            AcquisitionChangeType.Run -> {
                // Entering a scanning run hides the timebase fields before the level enablement is
                // re-evaluated.
                if (isScanning(it.acquisition)) scaleState.timebaseVisible.set(false)
                updateAcquisitionState(it)
            }
            AcquisitionChangeType.Stop -> updateAcquisitionState(it)
            AcquisitionChangeType.Scale, AcquisitionChangeType.ZoomScale -> {
                if (!isNormalMode) {
                    updateHorizontalState(scaleState)
                }
                updateScaleState(scaleState, scope.timebase)
                updateAcquisitionState(it)
            }
            AcquisitionChangeType.Offset, AcquisitionChangeType.ZoomOffset -> {
                if (isNormalMode) {
                    scaleState.timebaseDelay.set(scope.timebase.memoryDepth)
                } else {
                    updateHorizontalState(scaleState)
                    scaleState.timebaseMode.set(scope.timebase.timebase.memoryDepth.toInt())
                }
            }
            else -> {
            }
        }
    }

}
