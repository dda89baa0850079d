/*
 * Mutable time trigger setup: condition, pulse width, coupling and polarity.
 * EdgeTriggerSettings.adjustForChannel inverts the polarity.
 */
package scope.trigger

import com.brinodex.instr.scope.trigger.Polarity
import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling
import com.brinodex.instr.scope.trigger.TimeCondition

interface TimeTrigger {
    var condition: TimeCondition
    var pulseWidth: Long
    var coupling: ScopeTriggerCoupling
    var polarity: Polarity
}
