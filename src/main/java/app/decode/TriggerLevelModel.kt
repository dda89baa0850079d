package app.decode

import app.chart.Publisher
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.ChannelChangeType
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.instr.scope.decode.DecodeChangeType
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.trigger.model.TriggerLevelMode

/**
 * What the trigger level bar adjusts: the level and source of the trigger, or in a decode mode the
 * threshold and source of bus S1 or S2. Decode and trigger changes are passed on as BusEvent and
 * TriggerEvent; Cleared tells that enabled() may have changed.
 */
class TriggerLevelModel private constructor() : Publisher<DecodeState>() {
    private val scope get() = ScopeManager.scopeInstrument
    private val trigger get() = scope.trigger
    private val decode get() = scope.acquisition
    private var mode = TriggerLevelMode.Trigger

    init {
        scope.openFunction {
            notifySubscribers(DecodeState.BusEvent(it))
            if (it.type == DecodeChangeType.Switch) notifySubscribers(DecodeState.Cleared)
        }
        scope.openSerialDecode { notifySubscribers(DecodeState.TriggerEvent(it)) }
        scope.openTrigger { if (it.type == ChannelChangeType.Display) notifySubscribers(DecodeState.Cleared) }
    }

    fun busS1() = decode.subChannel.busType
    fun canS1() = decode.subChannel.canSettings.signalType
    fun busS2() = decode.mainChannel.busType
    fun canS2() = decode.mainChannel.canSettings.signalType

    fun levelMode() = mode

    val triggerType get() = trigger.type

    fun setLevelMode(levelMode: TriggerLevelMode) {
        mode = levelMode
        notifySubscribers(DecodeState.Cleared)
    }

    /** The bus adjusted in a decode mode, null in the trigger mode. */
    private val bus
        get() = when (mode) {
            TriggerLevelMode.DecodeS1 -> decode.subChannel
            TriggerLevelMode.DecodeS2 -> decode.mainChannel
            else -> null
        }

    private val threshold get() = bus?.let { decode.getThresholds()[it.number] } ?: trigger.thresholds[trigger.selectedChannel]

    fun sourceIndex() = bus?.getDecodeOffset() ?: trigger.selectedChannel

    fun setSourceIndex(index: Int) {
        val b = bus
        when {
            b == null -> trigger.selectedChannel = index
            b.busType == BusType.CAN -> b.canSettings.offset = index
            else -> b.linSettings.offset = index
        }
    }

    /** Level position in pixels from the screen centre. */
    fun holdoffIndex() = threshold.index
    fun levelText() = threshold.name

    fun setHoldoffIndex(index: Int) {
        val b = bus
        if (b == null) threshold.index = index else decode.setPolarity(b, index)
    }

    fun setLevelValue(value: Double) {
        val b = bus
        if (b == null) threshold.voltage = value else decode.setThreshold(b, value)
    }

    /** A channel's trigger level keeps its voltage when the channel's scale or offset moves. */
    fun applyScale(event: ChannelChangeEvent) = trigger.thresholds[event.channel.probeIndex].reset()
    fun applyOffset(event: ChannelChangeEvent) = applyScale(event)

    /** The level position the bar can reach nearest to index. */
    fun holdoffAt(index: Int) = threshold.convertIndex(index)

    /** Pixels the level moves for a drag over the whole bar. */
    fun holdoffValue() = scope.settings.screenHeight

    /** Number of sources the bar's buttons step through. */
    fun level() = scope.settings.channelSize

    fun valueLabel() = trigger.thresholds[trigger.selectedChannel].name
    fun leftLabel() = decode.getThresholds()[decode.subChannel.number].name
    fun rightLabel() = decode.getThresholds()[decode.mainChannel.number].name

    /** The bus is on, or in the trigger mode the source channel is shown. */
    fun enabled() = bus?.isEnabled ?: (scope.channelList.items.getOrNull(trigger.selectedChannel)?.isProbeEnabled != false)

    companion object {
        private val shared by lazy { TriggerLevelModel() }
        fun instance() = shared
    }
}
