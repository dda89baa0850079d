/*
 * Keeps the LIN decode settings of one DecodeChannelImpl and posts a DecodeChangeEvent through
 * ScopeEvents after each assignment. The value is stored before posting, so listeners read the new
 * one. Events carry the owning channel rather than this object, so listeners tell changes apart
 * only by channel and change type. No setter validates its input or compares it with the old
 * value, so assigning the same value again still posts an event.
 */
package com.brinodex.impl.instr.scope

import app.decode2.DecodeChangeEvent
import app.decode2.LinDecodeSettings
import app.scope.ScopeEvents
import com.brinodex.instr.scope.decode.DecodeChangeType
import com.brinodex.instr.scope.decode.LINSType
import com.brinodex.instr.scope.decode.LINWhen
import com.brinodex.instr.scope.trigger.BaudType
import scope.trigger.BaudConfig

internal class LinDecodeConfigImpl(private val decodeConfig: DecodeChannelImpl) : LinDecodeSettings {
    override var signalType: LINSType = LINSType.High
        set(value) {
            field = value
            ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.LINSType, decodeConfig))
        }

    override var when2: LINWhen = LINWhen.Sync
        set(value) {
            field = value
            ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.LINWhen, decodeConfig))
        }

    override var txLabel: String = "00"
        set(value) {
            field = value
            ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.LINID, decodeConfig))
        }

    /**
     * txLabel and rxLabel share the LINID change type, so an event alone cannot say which label
     * changed and a listener has to read both.
     */
    override var rxLabel: String = "00"
        set(value) {
            field = value
            ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.LINID, decodeConfig))
        }

    override var syncLabel: String = "0"
        set(value) {
            field = value
            ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.LINDLC, decodeConfig))
        }

    override var frameLabel: String = "0000"
        set(value) {
            field = value
            ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.LINData, decodeConfig))
        }

    override var offset: Int = 0
        set(value) {
            field = value
            ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.LINSource, decodeConfig))
        }

    override var baud: BaudConfig = BaudConfig(19200, BaudType.Common, 2)
        set(value) {
            field = value
            ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.LINBaud, decodeConfig))
        }
}
