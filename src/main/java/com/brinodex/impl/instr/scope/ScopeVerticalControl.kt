/*
 * Keeps one TriggerLevel per TriggerLevel.count slot, indexed by a bus's number, and two decode
 * buses numbered 1 and 2; mainChannel returns bus 2 and subChannel returns bus 1. Each setter
 * updates the slot for the given bus and then posts a Level DecodeChangeEvent for that bus.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.ChannelControl
import com.brinodex.instr.scope.decode.DecodeChangeType
import app.decode2.DecodeChangeEvent
import app.decode2.DecodeChannel
import app.decode2.DecodeSetup
import app.scope.ScopeEvents
import scope.trigger.TriggerLevel
import app.scope.util.getVoltageValue
import app.scope.util.voltagePerDivRaw

class ScopeVerticalControl(private val scope: ScopeInstrument) : DecodeSetup {
    private val primaryBus: DecodeChannel = DecodeChannelImpl(1)
    private val secondaryBus: DecodeChannel = DecodeChannelImpl(2)

    private val channels: List<TriggerLevel> =
        (0 until TriggerLevel.count).map { idx ->
            TriggerLevelController(scope, idx, postCallback = {
            })
        }

    override fun getThresholds() = channels

    override val mainChannel: DecodeChannel get() = secondaryBus
    override val subChannel: DecodeChannel get() = primaryBus

    override fun setMainChannel(bus: DecodeChannel) {
        val idx = bus.number
        // A bus number at or above channelSize falls back to channel 0. For example, with
        // channelSize 2, bus 1 uses channel 1 and bus 2 uses channel 0. The number must also be
        // below TriggerLevel.count to index channels.
        val pc = idx.takeIf { it < scope.settings.channelSize } ?: 0
        val lp = scope.channelList[pc]
        val value = scope.channelList[pc].voltagePerDivRaw
        // The sum is truncated. For example, with channelIndex 100, voltage 0.5 and
        // voltagePerDivRaw 0.01, this gives 100 + 50 = 150.
        channels[idx].setMode(channels[idx].convertIndex(
            (lp.channelIndex + channels[idx].voltage / value).toInt())
        )
        ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.Level, bus))
    }

    override fun setSubChannel(bus: DecodeChannel) {
        val idx = bus.number
        val pc = idx.takeIf { it < scope.settings.channelSize } ?: 0
        val lp = (scope.channelList[pc] as ChannelControl)
        // The scale per step here is getVoltageValue(range) divided by verticalPixelPerGrid, and
        // only the quotient is truncated before channelIndex is added.
        val progress = lp.channelIndex + (channels[idx].voltage / (lp.getVoltageValue(
            lp.range
        ) / lp.scopeSettings.verticalPixelPerGrid)).toInt()
        channels[idx].setMode(channels[idx].convertIndex(progress))
        ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.Level, bus))
    }

    override fun setThreshold(bus: DecodeChannel, value: Double) {
        val idx = bus.number
        channels[idx].voltage = value
        ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.Level, bus))
    }

    override fun setPolarity(bus: DecodeChannel, value: Int) {
        val idx = bus.number
        channels[idx].index = value
        ScopeEvents.post(DecodeChangeEvent(DecodeChangeType.Level, bus))
    }
}
