/*
 * Adds CAN-specific fields to the base decode settings and resolves the effective baud rate.
 */
package app.decode2

import com.brinodex.instr.scope.decode.CANSType
import com.brinodex.instr.scope.decode.CANWhen
import com.brinodex.instr.scope.decode.DecodeCanBaudList
import com.brinodex.instr.scope.trigger.BaudType

interface CanDecodeSettings : DecodeBaseSettings {
    var when2: CANWhen

    var signalType: CANSType

    var canLowLabel: String

    var canHighLabel: String

    var rxLabel: String

    var txLabel: String

    var frameLabel: String

    var sampleLabel: String

    var sampleValue: String

    /**
     * Custom baud returns baud.value; otherwise baud.index selects a DecodeCanBaudList entry, and
     * an out-of-range index throws.
     */
    fun getBaudRate(): Long {
        return if (baud.type == BaudType.Custom) baud.value
        else {
            DecodeCanBaudList.values()[baud.index].value
        }
    }
}
