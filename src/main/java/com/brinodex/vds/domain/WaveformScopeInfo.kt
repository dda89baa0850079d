package com.brinodex.vds.domain

import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.voltageRatio
import com.brinodex.vds.waveform.WaveformChannelData
import h3.ScopeConfig
import app.scope.util.getVoltageScaleEntry

class WaveformScopeInfo(private val scope: ScopeDevice) : ScopeConfig {

    private val horizontal: ScopeOption = scope.option

    /**
     * Truncates toward zero: 2.5 grids at 25 pixels per grid gives 62.
     */
    override fun toPixel(f: Float): Int = (f * horizontal.horizontalPixelPerGrid).toInt()

    override fun channelCount(): Int = scope.channelList.count

    override fun screenWidth(): Int = scope.option.screenWidth

    override fun validScaleIndex(): Int = scope.timebase.validScale.index

    /**
     * Divides the entry's millisecond value by 1000 to give seconds. i must be a valid index into
     * timebaseScales.
     */
    override fun timebaseScale(i: Int): Double = (horizontal.timebaseScales[i].valueMs / 1000).toDouble()

    override fun getVoltageRatio(i: Int, i1: Int): Double? {
        return horizontal.voltageRatio(i, i1)
    }

    override fun processChannelData(waveformData: WaveformChannelData): WaveformChannelData {
        // Returns the same package unchanged.
        return waveformData
    }

    override fun timebaseOffset(): Long? {
        return scope.timebase.offset
    }

    override fun voltageScale(i: Int): Int {
        // Divides the channel's voltage scale entry value by 1000 and truncates. i must be a valid
        // channel index.
        return (scope.channelList[i].getVoltageScaleEntry().value / 1000).toInt()
    }

    override fun xIncrement(): Long? {
        return scope.timebase.validScale.xIncrement
    }

    override fun timebaseScaleIndex(): Int = scope.timebase.scaleIndex

}
