package decode

import app.chart.ChangeListener
import com.brinodex.instr.scope.trigger.Polarity
import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling
import com.brinodex.instr.scope.trigger.ScopeTriggerModifier
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.SlopeType
import com.brinodex.instr.scope.trigger.TimeCondition
import com.brinodex.instr.scope.trigger.TriggerChangeType
import com.brinodex.vds.launch.scope.ScopeManager

/**
 * The scope's trigger settings as the trigger menu edits them: type, level, holdoff (duration)
 * and sweep (modifier), the edge coupling (primaryCount) and slope (secondaryCount), and the
 * pulse condition (primaryValue), polarity (secondaryValue) and width (durationValue).
 */
class Decode private constructor() {
    private val trigger get() = ScopeManager.scopeInstrument.trigger
    private val settings get() = ScopeManager.scopeInstrument.settings

    fun addListener(listener: ChangeListener<TriggerChangeType>) {
        ScopeManager.scopeInstrument.openSerialDecode { listener.onChanged(it.type) }
    }

    fun triggerType() = trigger.type
    fun setTriggerType(type: ScopeTriggerType) {
        trigger.type = type
    }

    fun levelValue() = trigger.level
    fun setLevelValue(value: Int) {
        trigger.level = value
    }

    var modifier: ScopeTriggerModifier
        get() = trigger.modifier
        set(value) {
            trigger.modifier = value
        }

    var duration: Long
        get() = trigger.holdoff
        set(value) {
            trigger.holdoff = value
        }
    val minDuration = 100L
    val maxDuration = 10_000_000_000L

    var primaryCount: Int
        get() = trigger.coupling.ordinal
        set(value) {
            trigger.coupling = ScopeTriggerCoupling.values()[value]
        }
    var secondaryCount: Int
        get() = trigger.slopeSettings.slope.ordinal
        set(value) {
            trigger.slopeSettings.slope = SlopeType.values()[value]
        }

    fun primaryValue() = trigger.timeTrigger.condition.ordinal
    fun setPrimaryValue(value: Int) {
        trigger.timeTrigger.condition = TimeCondition.values()[value]
    }

    fun secondaryValue() = trigger.timeTrigger.polarity.ordinal
    fun setSecondaryValue(value: Int) {
        trigger.timeTrigger.polarity = Polarity.values()[value]
    }

    fun durationValue() = trigger.timeTrigger.pulseWidth
    fun setDurationValue(value: Long) {
        trigger.timeTrigger.pulseWidth = value
    }

    fun firstLimit() = settings.maxStepPs
    fun secondLimit() = settings.refreshInterval

    companion object {
        private val model by lazy { Decode() }

        fun instance() = model
    }
}
