package decode

import app.chart.Publisher
import com.brinodex.instr.scope.trigger.Polarity
import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling
import com.brinodex.instr.scope.trigger.ScopeTriggerModifier
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.SlopeType
import com.brinodex.instr.scope.trigger.TimeCondition
import com.brinodex.instr.scope.trigger.TriggerChangeType
import com.brinodex.vds.launch.scope.ScopeManager

/**
 * The trigger settings the trigger menus edit, kept in the instrument's trigger. Every trigger
 * change of the instrument is passed on to the subscribers as its change type.
 */
class Decode private constructor() : Publisher<TriggerChangeType>() {
    private val scope get() = ScopeManager.scopeInstrument
    private val trigger get() = scope.trigger

    init {
        scope.openSerialDecode { notifySubscribers(it.type) }
    }

    fun triggerType() = trigger.type

    fun setTriggerType(type: ScopeTriggerType) {
        trigger.type = type
    }

    /** The trigger source channel; the edge and pulse pages set 0 to 3. */
    fun levelValue() = trigger.selectedChannel

    fun setLevelValue(source: Int) {
        trigger.selectedChannel = source
    }

    /** Edge coupling, a ScopeTriggerCoupling ordinal. */
    var primaryCount: Int
        get() = trigger.coupling.ordinal
        set(value) {
            trigger.coupling = ScopeTriggerCoupling.values()[value]
        }

    /** Edge slope, a SlopeType ordinal. */
    var secondaryCount: Int
        get() = trigger.slopeSettings.slope.ordinal
        set(value) {
            trigger.slopeSettings.slope = SlopeType.values()[value]
        }

    /** Holdoff in ns, within the bounds below that the instrument clamps it to. */
    var duration: Long
        get() = trigger.holdoff
        set(value) {
            trigger.holdoff = value
        }
    val minDuration get() = scope.settings.minStepPs
    val maxDuration get() = scope.settings.maxStepPs

    var modifier: ScopeTriggerModifier
        get() = trigger.modifier
        set(value) {
            trigger.modifier = value
        }

    /** Pulse condition, a TimeCondition ordinal. */
    fun primaryValue() = trigger.timeTrigger.condition.ordinal

    fun setPrimaryValue(value: Int) {
        trigger.timeTrigger.condition = TimeCondition.values()[value]
    }

    /** Pulse polarity, a Polarity ordinal. */
    fun secondaryValue() = trigger.timeTrigger.polarity.ordinal

    fun setSecondaryValue(value: Int) {
        trigger.timeTrigger.polarity = Polarity.values()[value]
    }

    /** Pulse width in ns. */
    fun durationValue() = trigger.timeTrigger.pulseWidth

    fun setDurationValue(value: Long) {
        trigger.timeTrigger.pulseWidth = value
    }

    /** Longest and shortest pulse width: the range the instrument clamps the width to. */
    fun firstLimit() = scope.settings.maxStepPs
    fun secondLimit() = scope.settings.refreshInterval

    companion object {
        private val shared by lazy { Decode() }
        fun instance() = shared
    }
}
