package app.decode

import app.chart.Publisher
import app.decode2.DecodeChannel
import com.brinodex.instr.scope.ChannelChangeEvent
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.TriggerChangeType
import com.brinodex.vds.launch.scope.ScopeManager
import com.brinodex.vds.launch.trigger.model.TriggerLevelMode
import scope.trigger.TriggerLevel

/**
 * The level the level controls act on: the trigger level of the trigger source (Trigger), or the
 * threshold of decode bus 1 (DecodeS1) or 2 (DecodeS2). Republishes the scope's trigger and decode
 * changes as DecodeState; Cleared when the level mode changes, Idle when the level's
 * applicability may have changed.
 */
class TriggerLevelModel private constructor() : Publisher<DecodeState>() {
    private val scope get() = ScopeManager.scopeInstrument
    private val trigger get() = scope.trigger
    private val decode get() = scope.acquisition

    var levelMode = TriggerLevelMode.Trigger
        set(value) {
            field = value
            notifySubscribers(DecodeState.Cleared)
        }

    val triggerInfo get() = levelMode

    val triggerType get() = trigger.type

    init {
        scope.openSerialDecode {
            notifySubscribers(DecodeState.TriggerEvent(it))
            if (it.type == TriggerChangeType.Type) notifySubscribers(DecodeState.Idle)
        }
        scope.openFunction { notifySubscribers(DecodeState.BusEvent(it)) }
    }

    private fun bus(number: Int): DecodeChannel =
        if (decode.mainChannel.number == number) decode.mainChannel else decode.subChannel

    private val levelBus: DecodeChannel?
        get() = when (levelMode) {
            TriggerLevelMode.Trigger -> null
            TriggerLevelMode.DecodeS1 -> bus(1)
            TriggerLevelMode.DecodeS2 -> bus(2)
        }

    private val level: TriggerLevel
        get() = levelBus?.let { decode.getThresholds()[it.number] } ?: trigger.thresholds[trigger.selectedChannel]

    /** The level applies to edge and pulse triggers, and to a decode bus that is switched on. */
    val levelEnabled: Boolean
        get() = levelBus?.isEnabled ?: (trigger.type != ScopeTriggerType.Can && trigger.type != ScopeTriggerType.Lin)
    val levelVisible get() = levelEnabled
    val levelValue get() = sourceIndex()
    val levelPercent get() = level.index
    val levelText get() = level.name

    fun busS1(): BusType = bus(1).busType
    fun canS1() = bus(1).canSettings.signalType
    fun busS2(): BusType = bus(2).busType
    fun canS2() = bus(2).canSettings.signalType

    fun enabled() = levelEnabled

    /** Number of sources the level can follow (the analog channels). */
    fun level() = scope.settings.channelSize

    fun sourceIndex(): Int = levelBus?.getDecodeOffset() ?: trigger.selectedChannel

    fun setSourceIndex(index: Int) {
        val bus = levelBus
        when {
            bus == null -> if (trigger.selectedChannel != index) trigger.selectedChannel = index
            bus.busType == BusType.CAN -> bus.canSettings.offset = index
            else -> bus.linSettings.offset = index
        }
    }

    /** The level is a pixel row around the screen centre; this is the number of rows. */
    fun holdoffValue() = scope.settings.screenHeight

    fun holdoffIndex() = currentLevel()
    fun holdoffAt(index: Int) = coerceLevel(index)
    fun setHoldoffIndex(index: Int) = applyLevel(index)

    fun valueLabel() = trigger.thresholds[trigger.selectedChannel].name
    fun leftLabel() = decode.getThresholds()[bus(1).number].name
    fun rightLabel() = decode.getThresholds()[bus(2).number].name

    fun currentLevel() = level.index
    fun coerceLevel(index: Int) = level.convertIndex(index)

    fun applyLevel(index: Int) {
        val bus = levelBus
        if (bus == null) level.index = index else decode.setPolarity(bus, index)
    }

    fun setLevelValue(value: Double) {
        val bus = levelBus
        if (bus == null) level.voltage = value else decode.setThreshold(bus, value)
    }

    /** The trigger level of a channel keeps its voltage when the channel's scale or offset moves. */
    fun applyScale(event: ChannelChangeEvent) = trigger.thresholds[event.channel.probeIndex].reset()

    fun applyOffset(event: ChannelChangeEvent) = trigger.thresholds[event.channel.probeIndex].reset()

    companion object {
        val instance by lazy { TriggerLevelModel() }
    }
}
