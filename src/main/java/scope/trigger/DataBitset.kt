/*
 * A serializable bit pattern held as high and low Long words plus a withX word.
 */
package scope.trigger

import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brinodex.instr.scope.trigger.DataBitset")
data class DataBitset(val valueHigh: Long, val valueLow: Long, val withX: Long){
    companion object
}
