/*
 * Keeps the settings of a CAN trigger in one kotlinx-serializable data class implementing
 * CanTrigger, so they can be changed through that interface and encoded or decoded as a unit.
 */
package com.brinodex.serialization

import com.brinodex.instr.scope.trigger.BaudType
import com.brinodex.instr.scope.trigger.CanByteLength
import com.brinodex.instr.scope.trigger.CanInputType
import com.brinodex.instr.scope.trigger.Cancondition
import com.brinodex.instr.scope.trigger.CanconditionType
import com.brinodex.instr.scope.trigger.IDFormat
import kotlinx.serialization.Serializable
import scope.trigger.BaudConfig
import scope.trigger.CanTrigger
import scope.trigger.DataBitset

/**
 * Every property has a default, so decoding still works when fields are missing; only the ID
 * bitset's third value starts nonzero.
 */
@Serializable
data class TrgCan(
    override var inputType: CanInputType = CanInputType.CAN_H,
    override var samplePoint: Long = 5L,//采样点
    override var baud: BaudConfig = BaudConfig(1000000L, BaudType.Common, 0),
    override var condition: Cancondition = Cancondition.Start,
    override var conditionType: CanconditionType = CanconditionType.Data,
    override var conditionIDFormat: IDFormat = IDFormat.Standard,
    override var conditionIDData: DataBitset = DataBitset(0L, 0L, 4294967295L),
    override var byteLength: CanByteLength = CanByteLength.One,
    override var dataData: DataBitset = DataBitset(0L, 0L, 0L)

) : CanTrigger
