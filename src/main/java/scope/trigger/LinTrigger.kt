/*
 * Mutable LIN trigger setup: baud, condition, and DataBitset patterns for the data and the ID.
 */
package scope.trigger

import com.brinodex.instr.scope.trigger.LinCondition

interface LinTrigger {
    var baud: BaudConfig
    var condition: LinCondition
    var conditionData: DataBitset
    var conditionID: DataBitset
}
