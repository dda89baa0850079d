/*
 * Computes where the trigger marker, the navigation border and the depth line sit in a preview
 * strip, and returns them as a PreviewDataFromScreenLeft. contextFor stores the ScopeOption and
 * then picks a builder from topFrozenMode. Every builder turns the screen width into the visible
 * span through samplesToPixels, which reads the stored options. Stop widens the buffer to fit the
 * span, RunNav moves the border by a memory-depth offset, and the default case pins the trigger to
 * the end of the buffer once it is past half the depth.
 */
package com.brinodex.vds.instr

import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.ScopeOption
import kotlin.math.abs

data class PreviewContext(
    private val sampleRate: Double,
    private val horTrgSamplesToScreenCenter: Double,
    private val depthSamples: Double,
    private val scanMode: Boolean,
    private val topFrozenMode: TopFrozenMode,
) {
    /**
     * Assigned only in contextFor, so a builder called before it would throw
     * UninitializedPropertyAccessException.
     */
    private lateinit var options: ScopeOption
    /**
     * With depthSamples 1000 and horTrgSamplesToScreenCenter 100 this gives 400, measured from the
     * left edge of the buffer.
     */
    private val screenCenterOffset = depthSamples / 2 - horTrgSamplesToScreenCenter

    //单位像素
    private fun spanPixels(index: Int): Double {
        val total = options.screenWidthPixels
        return samplesToPixels(total.toLong(), index)
    }

    private fun samplesToPixels(total: Long, index: Int): Double {
        // Example: with total 1000, valuePs 1,000,000, horizontalPixelPerGrid 100 and sampleRate
        // 1e9, the chain goes 1000 * 1,000,000 / 1000 = 1,000,000, then / 100 = 10,000, then * 1e9
        // / 1e9 = 10,000.
        val deltaPixels = total *
                options.timebaseScales[index].valuePs / 1000 /
                options.horizontalPixelPerGrid * sampleRate / 1000_000_000
        return deltaPixels
    }

    //单位像素
    private fun buildStopContext(index: Int, lastMemDepthIndex: Long, lineColor: Int): PreviewDataFromScreenLeft {
        val span = spanPixels(index)
        // The buffer is at least as long as the span so the border fits. With depth 1000 and span
        // 1500, the buffer is 1500, borderCenter is 750, and horTrgPosition is 400 + 750 - 500 =
        // 650, shifted by the 250 of padding on each side.
        val bufferLength = Math.max(depthSamples, span)
        val borderCenter = bufferLength / 2
        val horTrgPosition = screenCenterOffset + borderCenter - depthSamples / 2
        // The memory-depth index is converted with the same formula and measured from the trigger
        // marker, not from the buffer center.
        val borderCenterX = samplesToPixels(lastMemDepthIndex, index) + horTrgPosition
        return PreviewDataFromScreenLeft(
            horTrgPosition = horTrgPosition,
            borderCenterX = borderCenterX,
            borderHalWidth = span / 2,
            wholeLength = bufferLength,

            hideHorTrg = scanMode,
            lineColor = lineColor,
            lineLength = depthSamples,
            lineCenterX = borderCenter,
        )
    }

    //单位像素
    private fun buildDefaultContext(index: Int, lineColor: Int): PreviewDataFromScreenLeft {
        val span = spanPixels(index)

        // Past half the depth the trigger marker is pinned to the buffer end and the border is
        // measured back from it.
        return if(horTrgSamplesToScreenCenter > -depthSamples / 2) {
            PreviewDataFromScreenLeft(
                borderCenterX = depthSamples / 2,
                borderHalWidth = span / 2,
                wholeLength = depthSamples,
                horTrgPosition = screenCenterOffset,

                hideHorTrg = scanMode,
                lineColor = lineColor
            )
        } else {
            PreviewDataFromScreenLeft(
                borderCenterX = depthSamples - abs(horTrgSamplesToScreenCenter),
                borderHalWidth = span / 2,
                wholeLength = depthSamples,
                horTrgPosition = depthSamples,

                hideHorTrg = scanMode,
                lineColor = lineColor
            )
        }
    }

    //单位像素
    private fun buildRunNavContext(timeScaleIndex: Int, lastMemDepthIndex: Long, lineColor: Int): PreviewDataFromScreenLeft {

        val span = spanPixels(timeScaleIndex)
        // Unlike Stop, the buffer stays at depthSamples and the border moves from the depth
        // midpoint.
        val borderCenterX = depthSamples/2 + samplesToPixels(lastMemDepthIndex, timeScaleIndex)

        return PreviewDataFromScreenLeft(
            borderCenterX = borderCenterX,
            borderHalWidth = span / 2,
            wholeLength = depthSamples,
            horTrgPosition = screenCenterOffset,

            hideHorTrg = scanMode,
            lineColor = lineColor
        )
    }

    fun contextFor(options: ScopeOption, scope: ScopeDevice, lineColor: Int): PreviewDataFromScreenLeft {
        // Kept on the instance because the builders receive only indices and read screen width and
        // scales from here.
        this.options = options
        val hor = scope.timebase
        // Stop and the default case use hor.channelCount as the timebaseScales index, while RunNav
        // uses hor.timebase.position.
        return when (topFrozenMode) {
            TopFrozenMode.Stop -> buildStopContext(hor.channelCount, hor.memoryDepth, lineColor)
            TopFrozenMode.RunNav -> buildRunNavContext(hor.timebase.position, hor.timebase.memoryDepth, lineColor)
            else -> buildDefaultContext(hor.channelCount, lineColor)
        }
    }
}
