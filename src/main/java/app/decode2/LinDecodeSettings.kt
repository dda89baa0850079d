/*
 * Adds LIN-specific fields, including a sync label, to the base decode settings and resolves the
 * baud rate.
 */
package app.decode2

import com.brinodex.instr.scope.decode.DecodeLinBaudList
import com.brinodex.instr.scope.decode.LINSType
import com.brinodex.instr.scope.decode.LINWhen
import com.brinodex.instr.scope.trigger.BaudType

interface LinDecodeSettings : DecodeBaseSettings {
    var when2: LINWhen

    var signalType: LINSType

    var rxLabel: String

    var txLabel: String

    var frameLabel: String

    var syncLabel: String

    /**
     * Same rule as CAN: Custom uses baud.value, else baud.index indexes DecodeLinBaudList.
     */
    fun getBaudRate(): Long {
        return if (baud.type == BaudType.Custom) baud.value
        else {
            DecodeLinBaudList.values()[baud.index].value
        }
    }
}
