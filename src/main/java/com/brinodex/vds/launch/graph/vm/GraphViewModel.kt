package com.brinodex.vds.launch.graph.vm

import android.os.Handler
import androidx.databinding.ObservableField
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelStoreOwner
import channeltype.isChannel
import channeltype.isReference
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
import com.brinodex.util.clamp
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
import com.brinodex.vds.launch.waveformscope.datacenter.ChannelState
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.CursorState
import com.brinodex.vds.launch.waveformscope.datacenter.DataCenterState
import com.brinodex.vds.launch.waveformscope.datacenter.TriggerState
import com.brinodex.vds.launch.waveformscope.datacenter.WaveformState
import com.brinodex.vds.launch.waveformscope.gesture.TorviTiaLineType
import app.cursor3.CursorController
import app.decode2.DecodeChangeEvent
import app.display2.DisplaySettings
import displayevent.ChangeType
import app.chart.ChangeListener
import app.torvitia.TorviTiaAction
import torvitia.TorviTiaModelHolder
import app.reference2.ReferenceChange
import app.reference2.ReferenceManager
import scopeutil.clampIndex
import scopeutil.clampOffset
import scopeutil.getTriggerPoint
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
    private val torviTiaModel by lazy { TorviTiaModelHolder.getInstance() }
    private val refModel by lazy { ReferenceManager.getInstance() }
    private val userSetModel by lazy { WaveformRecorder.getInstance() }
    /**
     * Resolved on first access through the owner passed in, so they share that owner's ViewModel
     * instances.
     */
    private val mainViewModel by lazy { ViewModelProvider(viewModelStoreOwner).get(ChannelScaleViewModel::class.java) }
    private val channelViewModel by lazy { ViewModelProvider(viewModelStoreOwner).get(ChannelListVM::class.java) }
    private val userSetViewModel by lazy { ViewModelProvider(viewModelStoreOwner).get(ChannelSettingsViewModel::class.java) }
    private val mathModel by lazy { MathController.getInstance() }
    private val gridModel by lazy { DisplaySettings.getInstance() }
    private val decodeModel by lazy { TriggerLevelModel.getInstance() }

    // ========== WAVEFORM_MODEL_HOLDER — 波形数据持有者（channelModel / refModel / computedModel / updates） ==========
    private val waveformModelHub: WaveformModelHolder get() = WaveformModelHolder

    // ========== STATE_FLAGS — 应用全局状态标记（运行模式/当前通道） ==========
    private val graphMode = ObservableField(RuntimeConfig.graphMode)
    private val selectedChannel = ObservableField(RuntimeConfig.selectedChannel)
    // ========== VIEW_MODELS — 各子状态视图模型 ==========
    private val scopeDataSource = WaveformGraphViewModel(waveformModelHub.channelModel,waveformModelHub.refModel,waveformModelHub.computedModel)
    private val channelItems = List(4) { GraphChannelState(it) }
    private val refItems = List(4) { WaveformDisplayState(it) }
    private val mathState = DisplayToggleState()
    private val decodeState = DecodeViewModel()
    private val triggerState = TriggerLevelViewModel()
    private val cursorState = CursorViewModel()
    private val measureState = TorviTiaViewModel()
    private val scaleState = TimebaseState()
    private val backgroundState = BackgroundGridViewModel()

    // ========== SCOPE_DEVICE — 示波器设备引用与抑制标志 ==========
    private lateinit var scope: ScopeDevice
    /**
     * Set by channel scale and offset changes, and cleared only by resetSuppressTask. So the flag
     * stays set until 500 ms after the next scheduled reset, and a reset is only scheduled by a
     * level change.
     */
    private var suppressUpdate = false

    fun isRuntimeFlagSet(): Boolean {
        return RuntimeConfig.active
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this object and
     * throws if that thread has none. resetSuppressTask then runs on that same thread.
     */
    private val handler = Handler()
    private val resetSuppressTask = Runnable { resetSuppress() }

    /**
     * Must run once, after construction and before any ControlWriter or DataCenterState call.
     * Until then, every path that reads the lateinit scope throws
     * UninitializedPropertyAccessException, so scope is assigned first here.
     */
    fun initialize() {
        scope = ScopeManager.getScopeInstrument()
        //初始化静态数据
        RuntimeConfig.also {
            it.setSubscriber(runtimeConfigListener)
            updateAllChannels()
            updateRefItems()
            refreshMathState()
            decodeState.setDecode(scope.decode)
            // For a selected reference, updateRefItems above has already filled scaleState from
            // the reference entry. The device timebase is not written over it.
            if (!it.selectedChannel.isReference) updateScaleState(scaleState, scope.timebase)
            updateHorizontalState(scaleState)
        }

        triggerState.updateFromTriggerLevelModel(decodeModel)
        backgroundState.gridIntensity.set(gridModel.getGridIntensity())
        backgroundState.gridStyle.set(gridModel
            .getDisplayMode().toBackgroundGridStyle())
        // The level line is enabled only when acquisition is stopped, the trigger type is neither
        // CAN nor LIN, and level is below 8. updateAcquisitionState applies the same rule later
        // without the level check.
        triggerState.triggerLevelEnabled.set(scope.timebase.isRunning.let {
            !it && (scope.trigger.type != ScopeTriggerType.Can) && (scope.trigger.type != ScopeTriggerType.Lin) && scope.trigger.level < 8
        })

        //初始化事件变化监听
        scope.openTrigger {
            onChannelChange(it)
        }
        scope.channelList.all.forEach {
            // Maps the probe index to ChannelType by position, so probeIndex must be a valid
            // ChannelType ordinal.
            RuntimeConfig.setChannelEnabled(ChannelType.values()[it.probeIndex], it.displayValue)
        }
        scope.openDisplay {
            onAcquisitionChange(it)
        }
        scope.openChannel {
            onDomainChanged(it)
        }
        decodeState.decodeBusType.set(scope.decode.bus1.busType)
        decodeState.decodeBusTypeChoice.set(scope.decode.bus2.busType)

        scope.openFunction {
            onDecodeChange(it)
        }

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
                        if (t == DecodeState.Reset) {
                            triggerState.triggerInfo.set(decodeModel.triggerInfo)
                            updateTriggerDisplay()
                        }
                    }
                }
            }
        })

        cursorModel.subscribe(object : ChangeListener<CursorChangeType> {
            override fun onChanged(t: CursorChangeType) {

                when (t) {
                    CursorChangeType.Switch -> cursorState.cursorEnabled.set(cursorModel.enabled)
                    CursorChangeType.LocalData -> {
                        cursorState.localData.set(cursorModel.localData)
                        // The copied local data is pushed back as the model's local range so both
                        // stay aligned. ReloadData does the same.
                        cursorModel.setLocalRange(cursorModel.localData.start, cursorModel.localData.end)
                    }
                    CursorChangeType.Type -> cursorState.cursorType.set(cursorModel.type)
                    CursorChangeType.SelectedLine -> cursorState.selectedLine.set(cursorModel.selectedLine)
                    CursorChangeType.PressState -> cursorState.pressState.set(cursorModel.pressState)
                    CursorChangeType.ReloadData -> {
                        cursorState.localData.set(cursorModel.localData)
                        cursorModel.setLocalRange(cursorModel.localData.start, cursorModel.localData.end)
                    }
                    else -> {

                    }
                }
            }
        })
        cursorState.bindCursorModel(cursorModel)
        torviTiaModel.subscribe(object : ChangeListener<TorviTiaAction> {
            override fun onChanged(t: TorviTiaAction) {
                when (t) {
                    is TorviTiaAction.AngleAction -> measureState.angle.set(t.value)
                    is TorviTiaAction.CylinderNumAction -> measureState.cylinderNum.set(t.value)
                    is TorviTiaAction.SwitchAction -> measureState.switchOn.set(t.value)
                    is TorviTiaAction.FirstLineAction -> {
                        measureState.firstLine.set(t.value)
                        // Both lines are resent whenever either one moves.
                        torviTiaModel.updateLines(torviTiaModel.firstLine, torviTiaModel.lastLine)
                    }
                    is TorviTiaAction.LastLineAction -> {
                        measureState.lastLine.set(t.value)
                        torviTiaModel.updateLines(torviTiaModel.firstLine, torviTiaModel.lastLine)
                    }
                    is TorviTiaAction.EnabledAction -> measureState.enabled.set(t.value)
                }
            }
        })

        measureState.bindModel(torviTiaModel)
        refModel.subscribe(object : ChangeListener<ReferenceChange> {
            override fun onChanged(t: ReferenceChange) {
                when (t) {
                    is ReferenceChange.BindDataChange -> {
                        refItems[t.index].let {
                            it.visible.set(refModel.isRefEnabled(t.index))
                            // A reference without an entity shows intensity 0.
                            it.intensity.set(refModel.getEntity(t.index)?.intensity ?: 0)
                        }
                        updateRefState(scaleState)
                    }
                    is ReferenceChange.HorOffsetChange -> updateRefState(scaleState)
                    is ReferenceChange.VerOffsetChange -> {
                        refItems[t.index].intensity.set(refModel.getEntity(t.index)?.intensity ?: 0)
                    }
                    is ReferenceChange.SwitchChange -> {
                        // A global switch may change every reference, so all four are refreshed.
                        refItems.forEachIndexed { index, displayState ->
                            displayState.visible.set(refModel.isRefEnabled(index))
                        }
                    }
                    is ReferenceChange.ChannelSwitchChange -> {
                        refItems[t.index].visible.set(refModel.isRefEnabled(t.index))
                    }
                }
            }
        })
        mathModel.subscribe(object : ChangeListener<MathEvent> {
            override fun onChanged(t: MathEvent) {
                when (t) {
                    is MathEvent.SwitchEvent -> mathState.switchOn.set(mathModel.isSwitchOn())
                    is MathEvent.RefreshEvent -> mathState.flagLevel.set(mathModel.getFlagLevel())
                }
            }
        })
        gridModel.subscribe(object : ChangeListener<ChangeType> {
            override fun onChanged(t: ChangeType) {
                when (t) {
                    is ChangeType.IntensityChange -> backgroundState.gridIntensity.set(t.value)
                    is ChangeType.ModeChange -> backgroundState.gridStyle.set(t.value.toBackgroundGridStyle())
                    else -> {
                        // Only Reset reloads both grid values; other change types are ignored.
                        if (t == ChangeType.Reset) {
                            backgroundState.gridIntensity.set(gridModel.getGridIntensity())
                            backgroundState.gridStyle.set(gridModel.getDisplayMode().toBackgroundGridStyle())
                        }
                    }
                }
            }

        })
    }

    /**
     * Created with the object, before initialize() hands it to RuntimeConfig. Only GraphMode and
     * SelectedChannel events are handled; any other type is ignored.
     */
    private val runtimeConfigListener = object : ChangeListener<RuntimeConfig.RuntimeConfigType> {
        override fun onChanged(t: RuntimeConfig.RuntimeConfigType) {

            if (t == RuntimeConfig.RuntimeConfigType.GraphMode) {
                graphMode.set(RuntimeConfig.graphMode)
            }
            if (t == RuntimeConfig.RuntimeConfigType.SelectedChannel) {
                val value = RuntimeConfig.selectedChannel
                if (selectedChannel.get() != value) {
                    selectedChannel.set(value)
                }
                // Compares the ordinal with channelIndex 0..3, which relies on CH1..CH4 being the
                // first four ChannelType constants. The same assumption is used when the ordinal
                // indexes channelList elsewhere.
                val ch = value.ordinal
                channelItems.forEach {
                    if (it.channelIndex == ch) {
                        it.channelSelected.set(true)
                    } else {
                        it.channelSelected.set(false)
                    }
                }

                mathState.selected.set(value == ChannelType.Math)
                // Relies on Ref1..Ref4 being consecutive in ChannelType, so refItems index i
                // matches Ref1 + i.
                val refCh = value.ordinal - ChannelType.Ref1.ordinal
                refItems.forEach {
                    if (it.index == refCh) {
                        it.highlighted.set(true)
                    } else {
                        it.highlighted.set(false)
                    }
                }
                // Each kind of selection refreshes only its own state: the device timebase for
                // channels, the reference entry for references, the flag level for anything else.
                if (value.isChannel) {
                    updateScaleState(scaleState, scope.timebase)
                } else if (value.isReference) {
                    updateRefState(scaleState)
                } else {
                    updateMathState(mathState)
                }
            }
        }
    }


    override fun getBus(): BusState = decodeState
    override fun getWaveform(): WaveformState = scopeDataSource
    override fun getChannel(): ChannelState = measureState
    override fun getCursor(): CursorState = cursorState
    override fun getBackground(): BackgroundState = backgroundState
    override fun getTrigger(): TriggerState {
        // Each call returns a new adapter over this object.
        return TriggerStateAdapter(this)

    }

    /**
     * Returns 0 unless userSetModel is active, and types other than CH1..CH4 read channel 0. The
     * result is the raw offset minus the temporary vertical offset, e.g. raw 120 and temporary 20
     * give 100. The !! throws if temporaryVerWaveformOffset holds no list yet.
     */
    override fun getChannelOffset(channelType: ChannelType): Int {
        return if (userSetModel.isActive()) {
            when (channelType) {
                ChannelType.CH1 -> 0
                ChannelType.CH2 -> 1
                ChannelType.CH3 -> 2
                ChannelType.CH4 -> 3
                else -> 0
            }.let {
                val raw = channelViewModel.getChannelInfos()[it].rawOffset.value
                val dataOffset = userSetViewModel.temporaryVerWaveformOffset.value!![it]
                raw - dataOffset
            }
        } else {
            0
        }
    }

    override fun setCursorIndex(position: Int) {
        userSetModel.seekFrame(position)
    }

    override fun setCursorStart(x: Int) {
        when (RuntimeConfig.selectedChannel) {
            ChannelType.CH1, ChannelType.CH2, ChannelType.CH3, ChannelType.CH4 -> {
                val index = RuntimeConfig.selectedChannel.ordinal
                // Adds the step x to the current range and passes the sum through clampIndex
                // before it reaches the device, so out-of-bounds steps stop at the channel's
                // limit.
                val offset = rawToOffset(index, channelItems[index].channelRange.get() + x)
                scope.channelList[index].setOffset(offset)
            }
            ChannelType.Math -> mathModel.changeScale(x)
            ChannelType.Ref1, ChannelType.Ref2, ChannelType.Ref3, ChannelType.Ref4 -> {
                refModel.apply {
                    // Only the sign of x is used for references, and x == 0 scales down.
                    if (x > 0) verScaleUp() else verScaleDown()
                }
            }
            else -> {

            }
        }
    }

    override fun setTorviTiaLine(position: Int, type: TorviTiaLineType) {
        when (type) {
            TorviTiaLineType.FirstLine -> {
                torviTiaModel.setFirstLine(position)
            }
            TorviTiaLineType.LastLine -> {
                torviTiaModel.setLastLine(position)
            }
        }
    }

    override fun setTorviTiaIndex(position: Int) {
        // Types other than CH1..CH4 use channel 0's scale. The !! throws if mainViewModel has no
        // selected channel.
        val type = mainViewModel.selectedChannel.get()
        val scaleValue = when (type) {
            ChannelType.CH1 -> {
                channelViewModel.getChannelInfos()[0].scale.get()
            }
            ChannelType.CH2 -> {
                channelViewModel.getChannelInfos()[1].scale.get()
            }
            ChannelType.CH3 -> {
                channelViewModel.getChannelInfos()[2].scale.get()
            }
            ChannelType.CH4 -> {
                channelViewModel.getChannelInfos()[3].scale.get()
            }
            else -> {
                channelViewModel.getChannelInfos()[0].scale.get()
            }
        }
        userSetModel.applyChannelScale(position, type!!, scaleValue)
    }

    /**
     * Returns 0 unless userSetModel is active, and non-channel types read index 0.
     */
    override fun getChannelScale(channelType: ChannelType): Int {
        return if (userSetModel.isActive()) {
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
                channelViewModel.getChannelInfos()[it].rawOffset.value
            }
        } else {
            0
        }
    }

    override fun getChannelScaleMap(): Map<ChannelType, Float> {
        return userSetModel.getChannelScales()
    }

    /**
     * Equals -(memoryDepth / ratio - temporary horizontal offset). For example, depth 1000, ratio
     * 2 and offset 100 give -(500 - 100) = -400. Returns 0 when userSetModel is inactive, and the
     * !! throws if the offset is unset.
     */
    override fun getTorviTiaValue(): Float {
        return if (userSetModel.isActive()) {
            val rawValue = ScopeManager.getScopeInstrument().timebase.memoryDepth / getCursorRatio()
            val tail = userSetViewModel.temporaryHorWaveformOffset
            -(rawValue - tail.value!!)
        } else {
            0f
        }
    }

    override fun setCursorLine(cursorLineChoose: CursorLineType) {
        cursorModel.chooseLine(cursorLineChoose)
    }

    override fun setCursorChannel(channelType: ChannelType) {
        // Selection changes from the graph are ignored while RuntimeConfig.connected is true. The
        // setter is only called when the channel actually differs.
        if (RuntimeConfig.connected) return
        if (RuntimeConfig.selectedChannel != channelType) RuntimeConfig.setSelectedChannel(channelType)
    }

    /**
     * Checked in this order: a reference moves its horizontal offset, FFT math moves the FFT
     * offset, Normal mode moves the main timebase, and any other mode moves the zoom timebase. In
     * Normal mode the move is dropped while zoomed unless allowsOffsetWhenZoomed is set. The new
     * value is current plus position, clamped to offsetRange, e.g. 1000 + 50 = 1050 if within
     * range.
     */
    override fun setCursorWindow(position: Int) {
        val channelType = RuntimeConfig.selectedChannel
        if (channelType.isReference) {
            refModel.moveHorOffset(position)
        } else if (channelType == ChannelType.Math && mathModel.getMathType() == MATHTYPE.FFT) {
            mathModel.changeFftOffset(position)
        } else if (isNormalMode) {
            if (!isHorizontalZoomed || scope.timebase.allowsOffsetWhenZoomed) {
                val offset = scope.timebase.memoryDepth
                scope.timebase.setMemoryDepth(clampTimeOffset(false, offset + position))
            }
        } else {
            val offset = scope.timebase.timebase.memoryDepth
            scope.timebase.timebase.setMemoryDepth(clampTimeOffset(true, offset + position))
        }
    }

    override fun setCursorVisible(visible: Boolean) {
        torviTiaModel.setVisible(visible)
    }

    override fun setCursorRatio(ratio: Double) {
        // The ratio is scaled by the zoom timebase scale and truncated toward zero, e.g. 0.5 × 300
        // = 150 and -0.99 × 1 = 0.
        setCursorWindow((ratio * scope.timebase.timebase.scale).toInt())
    }

    override fun setCursorSpacing(position: Int) {
        when (RuntimeConfig.selectedChannel) {
            ChannelType.CH1, ChannelType.CH2, ChannelType.CH3, ChannelType.CH4 -> {
                val index = RuntimeConfig.selectedChannel.ordinal
                // The new position is normalSetting plus position, clamped by clampOffset.
                val offset = offsetToRaw(index, scope.channelList[index].normalSetting + position)
                scope.channelList[index].setPosition(offset)
            }
            ChannelType.Ref1, ChannelType.Ref2, ChannelType.Ref3, ChannelType.Ref4 -> {
                refModel.moveVerOffset(position)
            }
            else -> {
                // The flag level is copied back at once so the marker follows the math offset.
                mathModel.changeOffset(position)
                mathState.flagLevel.set(mathModel.getFlagLevel())
            }
        }
    }

    override fun setCursorLineAt(position: Int, cursorLineChoose: CursorLineType) {
        cursorModel.moveLine(position, cursorLineChoose)
    }

    /**
     * busIndex 0 drives bus1 and decodeRowBottom, and 1 drives bus2 and decodeRowTop; any other
     * index is ignored. The state and the device receive the same value.
     */
    override fun setCursorRange(busIndex: Int, delta: Int) {
        if (busIndex == 0) {
            val range = decodeState.firstPosition + delta
            decodeState.decodeRowBottom.set(range)
            scope.decode.bus1.offset = range
        } else if (busIndex == 1) {
            val range = decodeState.lastPosition + delta
            decodeState.decodeRowTop.set(range)
            scope.decode.bus2.offset = range
        }
    }

    override fun getCursorRatio(): Float {
        return userSetModel.getScaleFactor()
    }

    /**
     * References use only the sign, and 0 scales down. For time channels the division count plus
     * position is clamped by clampValue against the current scale.
     */
    override fun setCursorPosition(position: Int) {
        val channelType = RuntimeConfig.selectedChannel
        if (channelType.isReference) {
            if (position > 0) {
                refModel.horScaleUp()
            } else refModel.horScaleDown()
        } else if (channelType == ChannelType.Math && mathModel.getMathType() == MATHTYPE.FFT) {
            mathModel.changeFftScale(position)
        } else if (isNormalMode) {
            val value = scope.timebase.divisions + position
            scope.timebase.setDivisions(clampTimebaseValue(value))
        } else {
            val value = scope.timebase.timebase.divisions + position
            scope.timebase.timebase.setDivisions(clampTimebaseValue(value))
        }
    }

    override fun setCursorLocked(lock: Boolean) {
        cursorModel.setLocked(lock)
    }

    /**
     * Read from RuntimeConfig on every access rather than from graphMode.
     */
    val isNormalMode: Boolean get() = RuntimeConfig.graphMode == GraphMode.Normal

    val isHorizontalZoomed: Boolean get() = scope.timebase.isZoomed

    fun getGraphMode(): ObservableField<GraphMode> = graphMode
    fun getSelectedChannel(): ObservableField<ChannelType> = selectedChannel
    fun getScaleState(): TimebaseState = scaleState
    fun getMathState(): DisplayToggleState = mathState
    fun getMeasureState(): TorviTiaViewModel = measureState
    fun getDecodeModel(): TriggerLevelModel = decodeModel
    fun getBackgroundState(): BackgroundGridViewModel = backgroundState
    fun getDecodeState(): DecodeViewModel = decodeState
    fun getCursorState(): CursorViewModel = cursorState
    fun getTriggerState(): TriggerLevelViewModel = triggerState
    fun getChannelItems(): List<GraphChannelState> = channelItems
    fun getRefItems(): List<WaveformDisplayState> = refItems
    fun getWaveformUpdates(): io.reactivex.subjects.a_2<Any> = waveformModelHub.updates
    fun getComputedUpdates(): io.reactivex.subjects.a_2<Any> = waveformModelHub.computedUpdates
    fun getRefUpdates(): io.reactivex.subjects.a_2<Any> = waveformModelHub.refModel.updates


    private fun updateAllChannels() {
        val channels = scope.channelList
        channelItems.forEach {
            it.updateFromChannel(channels[it.channelIndex])
            it.channelSelected.set(RuntimeConfig.selectedChannel.ordinal == it.channelIndex)
        }
    }

    private fun refreshMathState() {
        mathState.flagLevel.set(mathModel.getFlagLevel())
    }

    private fun updateRefItems() {
        refItems.forEach {
            it.visible.set(refModel.isRefEnabled(it.index))
            it.intensity.set(refModel.getEntity(it.index)?.intensity ?: 0)
        }
        updateRefState(scaleState)
    }

    private fun updateMathState(l: DisplayToggleState) {
        l.flagLevel.set(mathModel.getFlagLevel())
    }

    /**
     * Does nothing unless a reference is selected. A missing reference entry gives a delay of 0.
     * Normal mode writes timebaseDelay, other modes write zoomDelay.
     */
    private fun updateRefState(k: TimebaseState) {
        val value = RuntimeConfig
        if (value.selectedChannel.isReference) {
            val index = value.selectedChannel.ordinal - ChannelType.Ref1.ordinal
            val refEnabled = refModel.isRefEnabled(index)
            k.timebaseVisible.set(refEnabled)
            if (value.graphMode == GraphMode.Normal) {
                k.timebaseDelay.set(refModel.getEntity(index)?.memoryDepth ?: 0L)
            } else {
                k.zoomDelay.set(refModel.getEntity(index)?.memoryDepth ?: 0L)
            }
        }
    }

    private fun offsetToRaw(channelIndex: Int, value: Int): Int {
        val channel = scope.channelList[channelIndex]
        return channel.clampOffset(value)
    }

    private fun rawToOffset(channelIndex: Int, value: Int): Int {
        val channel = scope.channelList[channelIndex]
        return channel.clampIndex(value)
    }

    private fun clampTimebaseValue(value: Int): Int {
        val timebase = scope.timebase
        return timebase.clampValue(value, timebase.scale)
    }

    private fun clampTimeOffset(zoom: Boolean, value: Long): Long {
        InstrContextLog.Trg.logd("getOffsetRange:$value")
        return if (!zoom) {
            scope.timebase.offsetRange.clamp(value)
        } else {
            scope.timebase.timebase.offsetRange.clamp(value)
        }
    }

    /**
     * The second value is step / delay truncated to Int, e.g. step 100 and delay 4 give 25.
     */
    private fun computeHorizontalScale(): Pair<Long, Int> {
        val timebase = scope.timebase
        val (time, delay) = timebase.getTriggerPoint()
        return Pair(time, (RuntimeConfig.waveformDefaults.step / delay).toInt())
    }

    private fun updateHorizontalState(k: TimebaseState): Unit {
        val (memoryDepth, position) = computeHorizontalScale()
        k.timebaseRange.set(memoryDepth)
        k.timebaseOffset.set(position)
    }

    // 显示电平标签，500ms 后由 resetSuppressTask 隐藏
    private fun scheduleSuppressReset(): Unit {
        updateTriggerDisplay()
        triggerState.levelLabelText.set(decodeModel.levelText)
        triggerState.levelLabelVisible.set(!suppressUpdate)
        triggerState.levelLabelPercent.set(decodeModel.levelPercent)
        handler.removeCallbacks(resetSuppressTask)
        handler.postDelayed(resetSuppressTask, 500)
    }

    private fun updateTriggerDisplay(): Unit {
        triggerState.triggerLevelVisible.set(decodeModel.levelVisible)
        triggerState.triggerLevelPercent.set(decodeModel.levelPercent)
    }

    private fun resetSuppress() {
        suppressUpdate = false
        triggerState.levelLabelVisible.set(false)
    }

    private fun onScaleChanged(d: ChannelChangeEvent): Unit {
        suppressUpdate = true
        decodeModel.applyScale(d)
    }

    /**
     * For a selected reference, only the Navigation scale mode writes timebaseDelay, and
     * visibility is left unchanged. For other channels the timebase is hidden while zoomed.
     */
    private fun updateScaleState(k: TimebaseState, n: HorizontalControl): Unit {
        if (RuntimeConfig.selectedChannel.isReference) {
            if (n.scale == ScaleMode.Navigation) {
                k.timebaseDelay.set(n.memoryDepth)
            }
        } else {
            k.timebaseVisible.set(!n.isZoomed)
            k.timebaseDelay.set(n.memoryDepth)
            if (n.scale == ScaleMode.Navigation) {
                k.zoomDelay.set(n.timebase.offset)
            }
        }
    }

    private fun onOffsetChanged(d: ChannelChangeEvent): Unit {
        suppressUpdate = true
        decodeModel.applyOffset(d)
    }

    /**
     * The level line is enabled only when stopped and the trigger type is neither CAN nor LIN.
     */
    private fun updateAcquisitionState(b: AcquisitionChangeEvent) {
        if (b.acquisition.isRunning) {
            triggerState.triggerLevelEnabled.set(false)
        } else if (scope.trigger.type == ScopeTriggerType.Can || scope.trigger.type == ScopeTriggerType.Lin) {
            triggerState.triggerLevelEnabled.set(false)
        } else triggerState.triggerLevelEnabled.set(true)
    }

    private fun DisplayMode.toBackgroundGridStyle(): BackgroundGridStyle {
        return when (this) {
            DisplayMode.Full -> BackgroundGridStyle.Full
            DisplayMode.Grid -> BackgroundGridStyle.Grid
            DisplayMode.Retical -> BackgroundGridStyle.Reticle
            DisplayMode.Frame -> BackgroundGridStyle.Frame
        }
    }

    private fun onDomainChanged(c: BusFramesEvent): Unit {
        decodeState.busInfo.set(c.frames.bus1)
        decodeState.overlayBusInfo.set(c.frames.bus2)
    }

    private fun onDecodeChange(a: DecodeChangeEvent): Unit {
        when (a.type) {
            DecodeChangeType.Switch -> {
                // Only bus numbers 1 and 2 are handled.
                when (a.bus.number) {
                    1 -> {
                        decodeState.decodeEnabled.set(scope.decode.bus1.enabled)
                    }
                    2 -> {
                        decodeState.decodeOverlayEnabled.set(scope.decode.bus2.enabled)
                    }
                }

            }
            DecodeChangeType.BusType -> {
                when (a.bus.number) {
                    1 -> {
                        decodeState.decodeBusType.set(scope.decode.bus1.busType)
                    }
                    2 -> {
                        decodeState.decodeBusTypeChoice.set(scope.decode.bus2.busType)
                    }
                }
            }
            DecodeChangeType.Offset -> {
                when (a.bus.number) {
                    1 -> {
                        decodeState.decodeRowBottom.set(scope.decode.bus1.offset)
                    }
                    2 -> {
                        decodeState.decodeRowTop.set(scope.decode.bus2.offset)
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
     * probeIndex indexes channelItems directly, so it must be within 0..3. Scale and offset
     * changes also set suppressUpdate through the handlers below.
     */
    private fun onChannelChange(d: ChannelChangeEvent): Unit {
        when(d.type) {
            ChannelChangeType.Display -> {
                val channel = d.channel
                channelItems[channel.probeIndex].channelEnabled.set(d.channel.displayValue)
            }
            ChannelChangeType.Scale -> {
                channelItems[d.channel.probeIndex].channelRange.set(d.channel.range)
                onScaleChanged(d)
            }
            ChannelChangeType.Offset -> {
                channelItems[d.channel.probeIndex].channelOffset.set(d.channel.normalSetting)
                onOffsetChanged(d)
            }
            ChannelChangeType.All -> updateAllChannels()
            else -> {
            }
        }

    }

    private fun onAcquisitionChange(it: AcquisitionChangeEvent) {

        when (it.type) {
            AcquisitionChangeType.Scan -> updateScaleState(scaleState, it.acquisition)
            AcquisitionChangeType.Run -> {
                // Starting a run hides the timebase label, and Stop does not show it again here.
                if (it.acquisition.isRunning) scaleState.timebaseVisible.set(false)
                updateAcquisitionState(it)
            }
            AcquisitionChangeType.Stop -> updateAcquisitionState(it)
            AcquisitionChangeType.Scale, AcquisitionChangeType.ZoomScale -> {
                // Outside Normal mode the horizontal range and position are recomputed before the
                // scale state.
                if (!isNormalMode) {
                    updateHorizontalState(scaleState)
                }
                updateScaleState(scaleState, scope.timebase)
                updateAcquisitionState(it)
            }
            AcquisitionChangeType.Offset, AcquisitionChangeType.ZoomOffset -> {
                // In Normal mode only the main delay changes. Otherwise the trigger point and the
                // zoom delay are both refreshed.
                if (isNormalMode) {
                    scaleState.timebaseDelay.set(scope.timebase.memoryDepth)
                } else {
                    updateHorizontalState(scaleState)
                    scaleState.zoomDelay.set(scope.timebase.timebase.offset)
                }
            }
            else -> {
            }
        }
    }

}
