/*
 * Keeps one set of oscilloscope trigger settings as an immutable value: trigger type, source, edge
 * slope, coupling and level, plus an s1 group with a switch, a bus type, LIN and CAN sources and
 * signal types, a baud setting for each, and a bus level. The defaults give an Edge trigger with
 * Raise slope and DC coupling at level 150.
 */
package com.brinodex.vds.launch.automotive

import scope.trigger.BaudConfig
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.instr.scope.decode.CANSType
import com.brinodex.instr.scope.decode.LINSType
import com.brinodex.instr.scope.trigger.BaudType
import com.brinodex.instr.scope.trigger.ScopeTriggerCoupling
import com.brinodex.instr.scope.trigger.ScopeTriggerType
import com.brinodex.instr.scope.trigger.SlopeType
import kotlinx.serialization.Serializable

/**
 * Every field has a default, so kotlinx.serialization can decode input that leaves out any key,
 * and copy() can change one setting while keeping the rest.
 */
@Serializable
data class TriggerConfig(
    val triggerType: ScopeTriggerType = ScopeTriggerType.Edge,
    val triggerSource: Int = 0,
    val triggerEdgeSlope: SlopeType = SlopeType.Raise,
    val coupling: ScopeTriggerCoupling = ScopeTriggerCoupling.DC,
    val triggerLevel: Int = 150,

    val s1Switch: Boolean = false,

    val s1Type: BusType = BusType.CAN,
    val s1LinSource: Int = 0,
    val s1LINSType: LINSType = LINSType.High,
    val s1LinBaudConfig: BaudConfig = BaudConfig(19200L, BaudType.Common, 2),
    val s1CanSource: Int = 0,
    val s1CANSType: CANSType = CANSType.CAN_H,
    val s1CanBaudConfig: BaudConfig = BaudConfig(500000L, BaudType.Common, 6),
    val busLevel: Int = 150
)
