/*
 * Stores one decode channel's CAN settings in observable properties whose change types tell
 * subscribers which setting moved.
 */
package com.brinodex.impl.instr.scope

import app.decode2.CanDecodeSettings
import app.decode2.DecodeChangeEvent
import app.scope.ScopeEvents
import com.brinodex.instr.scope.decode.CANSType
import com.brinodex.instr.scope.decode.CANWhen
import com.brinodex.instr.scope.decode.DecodeChangeType
import com.brinodex.instr.scope.trigger.BaudType
import kotlin.properties.Delegates
import scope.trigger.BaudConfig

/**
 * CAN twin of LinDecodeConfigImpl: every assignment posts a DecodeChangeEvent for the owning
 * decode channel.
 */
internal class CanDecodeConfig(private val decodeConfig: DecodeChannelImpl) : CanDecodeSettings {
    /**
     * Delegates.observable runs the callback after every assignment, even one with an equal value,
     * so each write posts an event.
     */
    private fun <T> posting(initial: T, type: DecodeChangeType) =
        Delegates.observable(initial) { _, _, _ -> ScopeEvents.post(DecodeChangeEvent(type, decodeConfig)) }

    override var signalType by posting(CANSType.CAN_H, DecodeChangeType.CANSType)
    override var when2 by posting(CANWhen.FStart, DecodeChangeType.CANWhen)
    /**
     * frameLabel, sampleValue, sampleLabel and txLabel share the CANID change type, so a listener
     * cannot tell them apart by type.
     */
    override var frameLabel by posting("00000000", DecodeChangeType.CANID)
    override var sampleValue by posting("00000000", DecodeChangeType.CANID)
    override var sampleLabel by posting("00000000", DecodeChangeType.CANID)
    override var txLabel by posting("00000000", DecodeChangeType.CANID)
    override var rxLabel by posting("0", DecodeChangeType.CANDLC)
    override var canLowLabel by posting("", DecodeChangeType.CANData)
    override var canHighLabel by posting("", DecodeChangeType.CANData)
    /**
     * Source offset; TriggerLevelModel.setSourceIndex writes it when the bus is CAN.
     */
    override var offset by posting(0, DecodeChangeType.CANSource)
    /**
     * Defaults to 125000 with BaudType.Common.
     */
    override var baud by posting(BaudConfig(125_000L, BaudType.Common, 4), DecodeChangeType.CANBaud)
}
