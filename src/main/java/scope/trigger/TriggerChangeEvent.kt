package scope.trigger

import com.brinodex.instr.scope.trigger.TriggerChangeType

/**
 * Pairs the trigger with the kind of change applied.
 */
data class TriggerChangeEvent(
    val config: TriggerConfig,
    val type: TriggerChangeType
)
