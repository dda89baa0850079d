/*
 * Holds LIN trigger settings as plain serializable properties implementing LinTrigger, with no
 * logic beyond storing them.
 */
package com.brinodex.serialization

import com.brinodex.instr.scope.trigger.BaudType
import com.brinodex.instr.scope.trigger.LinCondition
import kotlinx.serialization.Serializable
import scope.trigger.BaudConfig
import scope.trigger.DataBitset
import scope.trigger.LinTrigger

/**
 * Defaults: 600 baud Common, Break condition, all-ones last ID field, zeroed data fields.
 */
@Serializable
data class TrgLin(
    override var baud: BaudConfig = BaudConfig(600, BaudType.Common, 0),
    override var condition: LinCondition = LinCondition.Break,
    override var conditionID: DataBitset = DataBitset(0,0,0xffffffff),
    override var conditionData: DataBitset = DataBitset(0,0,0x00000000)

) : LinTrigger
