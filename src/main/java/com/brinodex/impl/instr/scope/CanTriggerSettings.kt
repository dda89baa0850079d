/*
 * Holds CAN trigger settings for one ScopeTriggerImpl, each property backed by its own typed
 * ObservableProperty delegate. Every delegate gets an observer from createTriggerObserver called
 * with the same trigger, so a write to any property is first stored and then handed to that
 * observer.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.trigger.BaudType
import com.brinodex.instr.scope.trigger.CanByteLength
import com.brinodex.instr.scope.trigger.CanInputType
import com.brinodex.instr.scope.trigger.Cancondition
import com.brinodex.instr.scope.trigger.CanconditionType
import com.brinodex.instr.scope.trigger.IDFormat
import scope.trigger.BaudConfig
import scope.trigger.CanTrigger
import scope.trigger.DataBitset

class CanTriggerSettings(
    private val trigger: ScopeTriggerImpl
) : CanTrigger {

    /**
     * The delegate's constructor value is what reads return until the first write; no write
     * happens at construction, so these defaults reach no observer.
     */
    override var inputType: CanInputType by InputTypeObservable(CanInputType.CAN_H, createTriggerObserver(trigger))

    override var samplePoint: Long by SamplePointObservable(5, createTriggerObserver(trigger))

    override var baud: BaudConfig by BaudObservable(BaudConfig(1000000, BaudType.Common, 0), createTriggerObserver(trigger))

    override var condition: Cancondition by ConditionObservable(Cancondition.Start, createTriggerObserver(trigger))

    override var conditionType: CanconditionType by ConditionTypeObservable(CanconditionType.Data, createTriggerObserver(trigger))

    override var conditionIDFormat: IDFormat by IdFormatObservable(IDFormat.Standard, createTriggerObserver(trigger))

    override var conditionIDData: DataBitset by IdDataObservable(DataBitset(0x0, 0x0, 0xFFFFFFFF), createTriggerObserver(trigger))

    override var byteLength: CanByteLength by ByteLengthObservable(CanByteLength.One, createTriggerObserver(trigger))

    override var dataData: DataBitset by DataDataObservable(DataBitset(0x0, 0x0, 0x0), createTriggerObserver(trigger))
}
