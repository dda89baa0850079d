/*
 * A serializable pulse-width trigger implementing TimeTrigger with mutable settings, defaulting to
 * the LessThan condition, Positive polarity, DC coupling and a pulse width of 1000.
 */
package com.brinodex.serialization

import com.brinodex.instr.scope.trigger.Polarity
import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling
import com.brinodex.instr.scope.trigger.TimeCondition
import kotlinx.serialization.Serializable
import scope.trigger.TimeTrigger

@Serializable
data class TrgPulse(
    override var condition:TimeCondition = TimeCondition.LessThan,
    override var polarity:Polarity = Polarity.Positive,
    override var coupling: ScopeTriggerCoupling = ScopeTriggerCoupling.DC,
    override var pulseWidth:Long = 1000
) :TimeTrigger
