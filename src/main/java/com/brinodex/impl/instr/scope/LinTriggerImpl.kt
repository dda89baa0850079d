/*
 * Holds the LIN trigger settings for one ScopeTriggerImpl as observable properties, each running
 * an observer built by createTriggerObserver from that trigger after every assignment.
 */
package com.brinodex.impl.instr.scope

import scope.trigger.BaudConfig
import com.brinodex.instr.scope.trigger.BaudType
import scope.trigger.DataBitset
import com.brinodex.instr.scope.trigger.LinCondition
import scope.trigger.LinTrigger
import kotlin.properties.Delegates

class LinTriggerImpl(private val trigger: ScopeTriggerImpl) : LinTrigger {
    /**
     * Defaults to 600 with the Common baud type.
     */
    override var baud by Delegates.observable(BaudConfig(600, BaudType.Common, 0), createTriggerObserver(trigger))

    override var condition by Delegates.observable(LinCondition.Break, createTriggerObserver(trigger))
    override var conditionID by Delegates.observable(DataBitset(0, 0, 0xffff_ffff), createTriggerObserver(trigger))
    override var conditionData by Delegates.observable(DataBitset(0, 0, 0), createTriggerObserver(trigger))
}
