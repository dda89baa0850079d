/*
 * Holds one decode channel's settings and announces each change. Every setter stores the new value
 * first and then posts a DecodeChangeEvent through ScopeEvents naming this channel, even when the
 * value is unchanged. The CAN and LIN settings objects receive this channel at construction, so
 * their events name it as well.
 */
package com.brinodex.impl.instr.scope

import app.decode2.CanDecodeSettings
import app.decode2.DecodeChangeEvent
import app.decode2.DecodeChannel
import app.decode2.LinDecodeSettings
import app.scope.ScopeEvents
import com.brinodex.instr.scope.decode.BusType
import com.brinodex.instr.scope.decode.DecodeChangeType

internal class DecodeChannelImpl(private val initialNumber: Int) : DecodeChannel {
    private var currentNumber: Int = initialNumber

    override var busType: BusType = BusType.LIN
        set(value) {
            field = value
            ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.BusType, this))
        }
    override var isEnabled: Boolean = false
        set(value) {
            field = value
            ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.Switch, this))
        }
    override var polarity: Int = 300
        set(value) {
            field = value
            ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.Offset, this))
        }
    override var thresholdIndex: Int = 350
        set(value) {
            field = value
            ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.Offset, this))
        }

    override val canSettings: CanDecodeSettings = CanDecodeConfig(this)
    override val linSettings: LinDecodeSettings = LinDecodeConfigImpl(this)

    /**
     * currentNumber is private and never reassigned in this class, so number always returns the
     * constructor value.
     */
    override val number: Int
        get() = currentNumber
}
