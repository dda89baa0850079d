/*
 * Converts between screen pixels and trigger level values for one channel. Channels 8 and 9 use
 * fixed external-trigger volts-per-pixel factors from settings and apply no pixel offset. Any
 * other channel treats its channelIndex as the zero pixel and scales by its per-division voltage.
 * A channel number at or beyond channelSize falls back to channel 0's config.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.InstrContextLog
import app.scope.util.voltagePerDivLong
import app.scope.util.voltagePerDivRaw

class PixelConverter(private val scope: ScopeInstrument, private val channel: Int) {
    private val scopeOption = scope.settings
    private val channels get() = scope.channelList
    private val channelConfig get() = channels[if (channel < scopeOption.channelSize) channel else 0]

    fun pixel2Level(pix: Int): Double {
        val l = when (channel) {
            8 -> scopeOption.extTrigVolPerPixel
            9 -> scopeOption.ext5TrigVolPerPixel
            else -> {
                InstrContextLog.Trg.logd("pix2LevelPV pix:$pix")
                InstrContextLog.Trg.logd("pix2LevelPV scopeChannel.offset:${channelConfig.channelIndex}")
                InstrContextLog.Trg.logd("pix2LevelPV pixVoltageDouble_pV:${channelConfig.voltagePerDivRaw}")
                InstrContextLog.Trg.logd("pix2LevelPV probeValue:${channelConfig.displayValue}")
                InstrContextLog.Trg.logd("pix2LevelPV pixToPVoltDouble:${(pix - channelConfig.channelIndex) * channelConfig.voltagePerDivRaw}")
                // Example: pix 170, channelIndex 150 and voltagePerDivRaw 2.0 give (170 − 150) ×
                // 2.0 = 40.0.
                return (pix - channelConfig.channelIndex).toDouble() * channelConfig.voltagePerDivRaw
            }
        }
        return pix.toDouble() * l.toDouble()
    }

    fun level2Pix(level: Double): Int {
        val l = when (channel) {
            8 -> scopeOption.extTrigVolPerPixel
            9 -> scopeOption.ext5TrigVolPerPixel
            else -> {
                // Inverse of the pixel2Level formula, but it divides by voltagePerDivLong; toInt
                // truncates toward zero.
                return (level / channelConfig.voltagePerDivLong + channelConfig.channelIndex).toInt()
            }
        }
        val l1 = level / l
        return l1.toInt()
    }
}
