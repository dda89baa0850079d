/*
 * Builds ChannelMeasureContext values, each pairing a ChannelMeasureInfo (samples, mean, position,
 * samples per pixel) with a ScreenDataContext (time per pixel, vertical scale, unit). Int sample
 * arrays go through buildFromInts, which converts them to shorts before buildResult.
 * buildChannelResult looks up a reference channel's stored data and chooses the path from the kind
 * of ReferenceInfo.
 */
package com.brinodex.vds.launch.measure.model

import app.reference2.ReferenceManager
import app.reference3.ReferenceInfo
import com.brinodex.base.ChannelType
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.measure.algo.vertical.ChannelMeasureInfo
import com.brinodex.measure.result.ScreenDataContext
import com.brinodex.plugin.math.MATH_VOLT_BASE
import com.brinodex.plugin.measure.ChannelMeasureContext
import com.brinodex.util.BitShifts

class MeasureResultFactory(
    private val referenceModel: ReferenceManager,
    private val scope: ScopeDevice
) {
    private val scopeConfig: ScopeOption = scope.settings

    /**
     * offset indexes the MATH_VOLT_BASE entries, so an out-of-range offset throws. Example: a
     * value of 2 with verticalAdcPerDiv 50 gives 2_000_000_000_000 / 50 = 40_000_000_000.0.
     */
    fun getScale(offset: Int) = (MATH_VOLT_BASE.values()[offset].value * 1_000_000_000_000L / scopeConfig.verticalAdcPerDiv).toDouble()

    fun buildFromInts(
        index: Int, data: IntArray,
        position: Int, config: ScopeOption,
        scaleIndex: Int, scale: Double, unit: String
    ): ChannelMeasureContext {
        // Each value passes through BitShifts.shiftLeft7Int and is then narrowed by toShort, which
        // keeps only the low 16 bits.
        val dataShort = data.map { BitShifts.shiftLeft7Int(it).toShort() }.toShortArray()
        return buildResult(index, dataShort, position, config, scaleIndex, scale, unit)
    }

    private fun buildResult(
        index: Int,
        data: ShortArray,
        position: Int,
        config: ScopeOption,
        scaleIndex: Int,
        scale: Double,
        unit: String
    ): ChannelMeasureContext {
        // Mean is sum over size, and samples per pixel is size over screen width. For example,
        // 2000 samples on a 1000-pixel screen give 2.0. An empty array gives a NaN mean.
        val measureInfo = ChannelMeasureInfo(
            index, data, data.sum().toFloat() / data.size,
            BitShifts.shiftLeft7Int(position),
            config.screenWidthPixels,
            data.size.toFloat() / config.screenWidthPixels
        )
        // Time per pixel is the timebase step for scaleIndex divided by pixels per grid. For
        // example, 1_000_000 ps per grid over 100 pixels gives 10_000.
        val readableContext = ScreenDataContext(
            index,
            data.size,
            config.screenWidthPixels,
            config.timebaseScales[scaleIndex].valuePs / config.horizontalPixelPerGrid,
            config.measureFreqMax,
            scale,
            unit
        )

        return ChannelMeasureContext(measureInfo, readableContext)
    }

    fun buildChannelResult(
        chNum: Int
    ): ChannelMeasureContext? {
        // Returns null when the channel has no stored reference or its number has no reference
        // ChannelType. FFT references also yield null below.
        val refData = referenceModel.getReferenceForChannel(chNum) ?: return null
        val chan = ChannelType.referenceFromIndex(chNum)?.ordinal ?: return null
        return when (val info = refData.info) {
            is ReferenceInfo.TimeInfo -> {
                // Scale is valueUv × 1_000_000 / verticalAdcPerDiv. For example, 500_000 ×
                // 1_000_000 / 25 = 2e10.
                buildResult(
                    chan,
                    refData.data.copy(),
                    info.verOffset, scope.settings,
                    info.horScaleIndex,
                    scopeConfig.voltGearScales[info.verScaleIndex].valueUv.toDouble() * 1_000_000.0 / scopeConfig.verticalAdcPerDiv,
                    info.verUnitType.toString()
                )
            }
            is ReferenceInfo.MathInfo -> {
                // Math references are widened to ints so they take the same conversion as live
                // math results, with verDisplayOffset selecting the scale.
                val intData = refData.data.copy().map { it.toInt() }.toIntArray()
                buildFromInts(
                    chan, intData,
                    info.verOffset,
                    scope.settings,
                    info.horScaleIndex,
                    getScale(info.verDisplayOffset),
                    info.verUnitString
                )
            }
            is ReferenceInfo.FftInfo -> null
        }
    }
}
