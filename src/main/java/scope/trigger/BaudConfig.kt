/*
 * A serializable baud value, type and index. The fixed SerialName keeps the encoded type name
 * independent of this package.
 */
package scope.trigger

import com.brinodex.instr.scope.trigger.BaudType
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brinodex.instr.scope.trigger.BaudConfig")
data class BaudConfig(val value: Long, val type: BaudType, val index: Int){
    companion object
}
