/*
 * Mutable CAN trigger setup: condition and condition type, baud, byte length, sample point and
 * input type. It also holds the ID format and the DataBitset patterns for the condition ID and the
 * data.
 */
package scope.trigger

import com.brinodex.instr.scope.trigger.CanByteLength
import com.brinodex.instr.scope.trigger.CanInputType
import com.brinodex.instr.scope.trigger.Cancondition
import com.brinodex.instr.scope.trigger.CanconditionType
import com.brinodex.instr.scope.trigger.IDFormat

interface CanTrigger {
    var conditionType: CanconditionType
    var baud: BaudConfig

    var byteLength: CanByteLength

    var conditionIDFormat: IDFormat
    var samplePoint: Long
    var condition: Cancondition
    var inputType: CanInputType
    var conditionIDData: DataBitset
    var dataData: DataBitset
}
