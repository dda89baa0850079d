/*
 * Sealed set of three decode selection states: no selection, or one of two cases that each carry a
 * bus type and a CAN subtype.
 */
package com.brinodex.vds.launch.trigger.vm

import com.brinodex.instr.scope.decode.BusType
import com.brinodex.instr.scope.decode.CANSType

sealed class DecodeSelection {
    object NoneSelection : DecodeSelection()
    class BusCanSelection(val busType:BusType, val cansType:CANSType) : DecodeSelection()
    class BusCanPreset(val busType:BusType, val cansType:CANSType) : DecodeSelection()
}
