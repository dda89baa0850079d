/*
 * Runs the measurements for every channel whose scale is above zero and returns one snapshot per
 * channel number. For each channel, the vertical pass finds the extremes and statistics and a
 * top/base pair clamped to those extremes. The vertical result and the channel scale then build
 * the horizontal context that drives the horizontal pass. The horizontal pass always measures
 * cycles first, and only runs the edge time, pulse width and edge detectors when the cycle check
 * fails. Each stage writes its result to its own MeasureLogType target.
 */
package com.brinodex.measure

import app.either.Either
import app.either.Left
import app.either.Right
import app.measure.MeasureSnapshot
import com.brinodex.measure.algo.horizontal.CycleMeasurer
import com.brinodex.measure.algo.horizontal.CycleResult
import com.brinodex.measure.algo.horizontal.EdgeTimeMeasurer
import com.brinodex.measure.algo.horizontal.HorizontalContext
import com.brinodex.measure.algo.horizontal.HorizontalEdgeDetector
import com.brinodex.measure.algo.horizontal.HorizontalMeasureResult
import com.brinodex.measure.algo.horizontal.PulseWidthDetector
import com.brinodex.measure.algo.vertical.ChannelMeasureInfo
import com.brinodex.measure.algo.vertical.ExtremesFinder
import com.brinodex.measure.algo.vertical.StatsCalculator
import com.brinodex.measure.algo.vertical.VerticalEdgeResult
import com.brinodex.measure.algo.vertical.VerticalResults1
import com.brinodex.measure.algo.vertical.VerticalMeasurer
import com.brinodex.measure.algo.vertical.VerticalResult
import com.brinodex.measure.algo.vertical.VerticalResultFactory
import com.brinodex.measure.result.isWithinDiv

/**
 * customConfig is only handed to VerticalMeasurer; the default turns off bandwidth smoothing and
 * uses extend 3 and group number 5.
 */
class ChannelMeasurements(
    private val channelInfos: List<ChannelMeasureInfo>,
    private val customConfig: MeasureCustomConfig = MeasureCustomConfig(false, 3, 5),
) {
    /**
     * Keeps top at or below extremes.max and base at or above extremes.min. An invalid edge is
     * replaced by max and min and stays marked invalid.
     */
    private fun clampRange(edge: VerticalEdgeResult, extremes: VerticalResults1): VerticalEdgeResult {
        MeasureLogType.MapBits.logi("v3 $edge")
        if (!edge.isValid) { // 无效, 则直接用最大值、最小值代替
            MeasureLogType.MapBits.logi("v3 invalid use max/min")
            return VerticalEdgeResult(extremes.max, extremes.min, false)
        }
        // Example: with edge top 3.2, base -0.5, max 3.0 and min -0.4, the result is top 3.0, base
        // -0.4, still valid.
        val top = if (edge.top > extremes.max) extremes.max else edge.top
        val base = if (edge.base < extremes.min) extremes.min else edge.base
        return VerticalEdgeResult(top, base, true)
    }


    private fun measureChannel(info: ChannelMeasureInfo, verticalScale: Float): MeasureSnapshot {

        val vr = measureVertical(info)
        MeasureLogType.ADCResultVer.logi(vr)

        // The horizontal context depends on the vertical result, so measureVertical must run
        // before this.
        val hc = HorizontalContext.create(vr, verticalScale)

        val hresult = resolveHorizontal(info, hc)
        // Logs null when the result is Left, that is, when only cycles were measured.
        MeasureLogType.ADCResultHor.logi(hresult.rightOrNull())

        val result = MeasureSnapshot(
            info,
            vr,
            hc,
            hresult
        )
        MeasureLogType.ADCResult.logi(result)

        return result
    }

    private fun resolveHorizontal(
        info: ChannelMeasureInfo,
        hc: HorizontalContext
    ): Either<CycleResult, HorizontalMeasureResult> {
        val cyclesResult = CycleMeasurer.measure(info, hc.cycleContext)

        // When the measured period is within a division of the step, the result is Left with the
        // cycle result alone and the other three detectors are skipped.
        return if (isWithinDiv(cyclesResult.period, hc.step)) {
            Left(cyclesResult)

        } else {
            // The Right branch is reached only after the within-division check failed, so this
            // flag is false here.
            val withinPeriod = false
            val etg = EdgeTimeMeasurer.measure(info, hc.edgeTimeContext)
            val pulseDurationResult = PulseWidthDetector.measurePulseWidths(info, hc.pulseContext)
            val edgesResult = HorizontalEdgeDetector.detectEdges(info, hc.edgeContext)

            Right(
                HorizontalMeasureResult(
                    info.channel,
                    info.offsetOfAdcData,
                    cyclesResult,
                    withinPeriod,
                    pulseDurationResult,
                    etg,
                    edgesResult
                )
            )
        }
    }


    /**
     * The extremes are found once and used twice: in the result and as the limits for clamping the
     * measured top and base.
     */
    private fun measureVertical(info: ChannelMeasureInfo): VerticalResult {
        val extremes = ExtremesFinder.findExtremes(info)
        return VerticalResultFactory.createResult(
            info,
            extremes,
            StatsCalculator.calculateStats(info),
            clampRange(VerticalMeasurer.measure(info, customConfig), extremes)
        )
    }

    /**
     * Channels with a scale of zero or below are dropped. If two infos share a channel number,
     * associate keeps the later one.
     */
    fun measureAll(): Map<Int, MeasureSnapshot> {
        return channelInfos
            .filter { it.scale > 0f }
            .associate { it.channel to measureChannel(it, it.scale) }
    }
}
