/*
 * Adapts a ScopeDevice to ScopeConfig by reading its settings, timebase and channel list on every
 * call. Nothing is cached beyond the settings reference. Channel data passes through
 * adjustChannelData unchanged.
 */
package com.brinodex.vds.domain

import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.voltageRatio
import com.brinodex.vds.waveform.WaveformChannelData
import waveform.ScopeConfig
import app.scope.util.voltageScaleEntry

class WaveformScopeInfo(private val scope: ScopeDevice) : ScopeConfig {

    /**
     * Captured once at construction; every later call uses this same settings object.
     */
    private val horizontal: ScopeOption = scope.settings

    override fun toScreenPosition(f: Float): Int = (f * horizontal.horizontalPixelPerGrid).toInt()

    override fun channelCount(): Int = scope.channelList.count

    override fun screenWidth(): Int = horizontal.screenWidthPixels

    override fun getZoomTimebase(): Int = scope.timebase.timebase.position

    /**
     * The index i must be valid for timebaseScales; the scale's valueMs is divided by 1000 before
     * it is turned into a Double.
     */
    override fun getTimebaseValue(i: Int): Double = (horizontal.timebaseScales[i].valueMs / 1000).toDouble()

    override fun getScaleFactor(i: Int, i1: Int): Double? {
        return horizontal.voltageRatio(i, i1)
    }

    override fun adjustChannelData(waveformData: WaveformChannelData): WaveformChannelData {
        return waveformData
    }

    override fun getMainHorizontalOffset(): Long? {
        return scope.timebase.memoryDepth
    }

    override fun voltageScale(i: Int): Int {
        // The channel's valueUv is divided by 1000 and truncated to Int; for example, 5000 gives
        // 5.
        return (scope.channelList[i].voltageScaleEntry.valueUv / 1000).toInt()
    }

    override fun getZoomHorizontalOffset(): Long? {
        return scope.timebase.timebase.memoryDepth
    }

    override fun getMainTimebase(): Int = scope.timebase.channelCount

    override fun getMaxSampleValue(): Int = horizontal.halfVerticalAdc

}
