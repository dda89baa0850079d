/*
 * Turns each channel's raw measurement snapshot into a map of displayable results keyed by channel
 * and measurement type. buildResults walks the snapshots and creates a MeasureResultSet that
 * writes into a fresh map for each channel. It then fills vertical, horizontal and mix entries
 * through the set's setters. When a snapshot has no horizontal result, vertical values are still
 * filled and each horizontal and mix type gets NoValueResult. Clip flags and pixel-scale threshold
 * checks decide whether a value is shown, flagged, or replaced by "?" or NoValueResult.
 */
package com.brinodex.measure.result

import com.brinodex.measure.MeasureItemChannel
import com.brinodex.measure.MeasureLogType
import com.brinodex.measure.algo.horizontal.HorizontalMeasureResult
import com.brinodex.measure.algo.vertical.VerticalResult
import com.brinodex.measure.result.MeasureTypeHorizontal.BurstWidth
import com.brinodex.measure.result.MeasureTypeHorizontal.CycleMean
import com.brinodex.measure.result.MeasureTypeHorizontal.CycleRms
import com.brinodex.measure.result.MeasureTypeHorizontal.DutyCycleNegative
import com.brinodex.measure.result.MeasureTypeHorizontal.DutyCyclePositive
import com.brinodex.measure.result.MeasureTypeHorizontal.FallTime
import com.brinodex.measure.result.MeasureTypeHorizontal.Frequency
import com.brinodex.measure.result.MeasureTypeHorizontal.Period
import com.brinodex.measure.result.MeasureTypeHorizontal.RiseTime
import com.brinodex.measure.result.MeasureTypeHorizontal.ScreenPDuty
import com.brinodex.measure.result.MeasureTypeHorizontal.WidthNegative
import com.brinodex.measure.result.MeasureTypeHorizontal.WidthPositive
import com.brinodex.measure.result.MeasureTypeMix.Area
import com.brinodex.measure.result.MeasureTypeMix.CycleArea
import com.brinodex.measure.result.MeasureTypeMix.FallsNumber
import com.brinodex.measure.result.MeasureTypeMix.RisesNumber
import com.brinodex.measure.result.MeasureTypeMix.WidthNegativeNumber
import com.brinodex.measure.result.MeasureTypeMix.WidthPositiveNumber
import com.brinodex.measure.result.MeasureTypeVertical.Amplitude
import com.brinodex.measure.result.MeasureTypeVertical.Overshoot
import com.brinodex.measure.result.MeasureTypeVertical.Preshoot
import com.brinodex.measure.result.MeasureTypeVertical.VoltageAverage
import com.brinodex.measure.result.MeasureTypeVertical.VoltageHigh
import com.brinodex.measure.result.MeasureTypeVertical.VoltageLow
import com.brinodex.measure.result.MeasureTypeVertical.VoltageMaximum
import com.brinodex.measure.result.MeasureTypeVertical.VoltageMinimum
import com.brinodex.measure.result.MeasureTypeVertical.VoltagePeakToPeak
import com.brinodex.measure.result.MeasureTypeVertical.VoltageRms
import format.ValueFormatter
import app.measure.MeasureSnapshot
import kotlin.math.sqrt

/**
 * Output is keyed by each snapshot's own channel, not by its key in rawResults, and that channel
 * must also be a key of readableContextMap.
 */
class MeasureResultBuilder (
        private val rawResults: Map<Int, MeasureSnapshot>,
        private val readableContextMap: Map<Int, ReadableChannelContext>
) {

    /**
     * Maximum, minimum, average, RMS and peak-to-peak are always set, with average and RMS
     * truncated to Int. clippedCopy is true only when a horizontal result exists and its period is
     * outside the threshold.
     */
    private fun fillVerticalResults(
            resultSet: MeasureResultSet,
            vertical: VerticalResult,
            clippedCopy: Boolean
    ) {
        resultSet.verticalSetter(VoltageMaximum, resultSet.valueFactory(vertical.max))
        resultSet.verticalSetter(VoltageMinimum, resultSet.valueFactory(vertical.min))
        resultSet.verticalSetter(VoltageAverage, resultSet.valueFactory(vertical.average.toInt()))
        resultSet.verticalSetter(VoltageRms, resultSet.valueFactory(vertical.v2.rms.toInt()))
        resultSet.verticalSetter(VoltagePeakToPeak, resultSet.valueFactory(vertical.v1.range))

        // A crest factor near sqrt(3) indicates a triangle-like waveform
        val crest = vertical.v1.range / (vertical.v2.rms * 2.0)
        val isCrest = crest > (sqrt(3.0) * 0.95) && crest < (sqrt(3.0) * 1.05)

        MeasureLogType.TextResult.logi("isCrest " + isCrest)

        // Only this branch shows top, base and span with their clip flags and the overshoot and
        // preshoot percentages. Otherwise high and low fall back to max and min, amplitude falls
        // back to peak-to-peak, and overshoot and preshoot become NoValueResult.
        if (clippedCopy && !isCrest) {
            resultSet.verticalSetter(
                    VoltageHigh, resultSet.flaggedValueFactory(
                    vertical.top,
                    vertical.topClipped
            )
            )
            resultSet.verticalSetter(
                    VoltageLow, resultSet.flaggedValueFactory(
                    vertical.base,
                    vertical.bottomClipped
            )
            )
            resultSet.verticalSetter(
                    Amplitude, resultSet.flaggedValueFactory(
                    vertical.v3.span,
                    vertical.anyClipped
            )
            )
            resultSet.verticalSetter(Overshoot, PercentResult(vertical.topScale))
            resultSet.verticalSetter(Preshoot, PercentResult(vertical.bottomScale))
        } else {
            resultSet.verticalSetter(VoltageHigh, resultSet.valueFactory(vertical.max))
            resultSet.verticalSetter(VoltageLow, resultSet.valueFactory(vertical.min))
            resultSet.verticalSetter(Amplitude, resultSet.valueFactory(vertical.v1.range))
            resultSet.verticalSetter(Overshoot, NoValueResult)
            resultSet.verticalSetter(Preshoot, NoValueResult)
        }
    }

    /**
     * clipped is the vertical result's clipped flag; when it is true, rise and fall times show ?.
     */
    private fun fillHorizontalResults(
            readable: ReadableChannelContext,
            resultSet: MeasureResultSet,
            horizontal: HorizontalMeasureResult,
            clipped: Boolean
    ) {
        // Both values are truncated to Int before formatting.
        resultSet.horizontalSetter(CycleRms, resultSet.valueFactory(horizontal.cycleLow.toInt()))
        resultSet.horizontalSetter(CycleMean, resultSet.valueFactory(horizontal.cycleAverage.toInt()))

        val pixPs = horizontal.cycleHigh
        MeasureLogType.TextResult.logi("pixPs: " + pixPs)
        if (horizontal.isWithinThreshold(readable.pixelScale)) {
            resultSet.horizontalSetter(Period, NoValueResult)
            resultSet.horizontalSetter(Frequency, NoValueResult)
        } else {
            // periodInPix holds seconds. For example, 100 pixels at a timebase of 1e7 gives 0.001
            // s, so freqMillHz is 1_000_000, which is 1 kHz in millihertz. A zero period gives an
            // infinite quotient, which toLong turns into Long.MAX_VALUE.
            val periodInPix = readable.pixelsToSeconds(pixPs)
            val freqMillHz = (1000 / periodInPix).toLong()
            // Frequencies above timeUnitScale times 1000 millihertz hide both period and
            // frequency.
            val unavailable = freqMillHz > readable.timeUnitScale * 1000
            MeasureLogType.TextResult.logi("periodInPix: " + periodInPix)

            // The period is multiplied back by 1e12 before formatTime, which undoes the division
            // in pixelsToSeconds.
            resultSet.horizontalSetter(
                    Period, if (unavailable) NoValueResult else TextResult(
                    periodInPix,
                    ValueFormatter.formatTime((periodInPix * 1_000_000_000_000L).toLong())
            )
            )
            val freq =
                    if (unavailable) NoValueResult else TextResult(freqMillHz, ValueFormatter.formatFrequency(freqMillHz))
            resultSet.horizontalSetter(Frequency, freq)
        }

        val rise = horizontal.risingEdgeCount
        // Rise time shows ? when the samples are clipped or the count is not positive. When
        // isStartWithin holds, it shows a less-than bound based on pixelScale.
        val riseText = if (!clipped && rise > 0) {
            if (horizontal.isStartWithin(readable.pixelScale)) {
                "<" + readable.getDefaultTimeText()
            } else {
                readable.getTimeTextPos(rise)
            }
        } else "?"
        resultSet.horizontalSetter(RiseTime, TextResult(rise, riseText))

        val fall = horizontal.fallingEdgeCount
        // Fall time follows the same rules, using isEndWithin.
        val fallText = if (!clipped && fall > 0) {
            if (horizontal.isEndWithin(readable.pixelScale)) {
                "<" + readable.getDefaultTimeText()
            } else {
                readable.getTimeTextPos(fall)
            }
        } else "?"
        resultSet.horizontalSetter(FallTime, TextResult(fall, fallText))
        // Widths of zero or less show ? because getTimeTextPos returns the zeroText passed here.
        val pulseWidths = horizontal.pulseTimesResult
        resultSet.horizontalSetter(
                WidthPositive, TextResult(
                pulseWidths.positivePulseWidth,
                readable.getTimeTextPos(pulseWidths.positivePulseWidth, "?")
        )
        )
        resultSet.horizontalSetter(
                WidthNegative, TextResult(
                pulseWidths.negativePulseWidth,
                readable.getTimeTextPos(pulseWidths.negativePulseWidth, "?")
        )
        )
        // One PercentResult instance backs both DutyCyclePositive and ScreenPDuty.
        val dutyCycle = PercentResult(pulseWidths.positiveDuty)

        resultSet.horizontalSetter(DutyCyclePositive, dutyCycle)
        resultSet.horizontalSetter(DutyCycleNegative, PercentResult(pulseWidths.negativeDuty))
        resultSet.horizontalSetter(ScreenPDuty, dutyCycle)
        resultSet.horizontalSetter(
                BurstWidth, TextResult(
                pulseWidths.totalWidth,
                readable.getTimeTextPos(pulseWidths.totalWidth, "?")
        )
        )
    }

    /**
     * Gives each horizontal type NoValueResult through the passed setter, so the channel's map has
     * no missing horizontal keys.
     */
    private fun fillEmptyHorizontal(setter: (MeasureTypeHorizontal, MeasureResult<*>) -> Unit) {
        MeasureTypeHorizontal.values().forEach { type ->
            setter(type, NoValueResult)
        }
    }

    private fun fillMixResults(
            resultSet: MeasureResultSet,
            horizontal: HorizontalMeasureResult,
            vertical: VerticalResult
    ) {
        // Rise and fall counts are the sizes of the edge index lists. CycleArea is built from
        // cycleCount and Area from the vertical v2 sum, both using the set's unit formatter.
        val pulseWidths = horizontal.pulseTimesResult

        resultSet.mixSetter(WidthPositiveNumber, IntValueResult(pulseWidths.positiveCount))
        resultSet.mixSetter(WidthNegativeNumber, IntValueResult(pulseWidths.negativeCount))
        resultSet.mixSetter(RisesNumber, IntValueResult(horizontal.positiveEdgeIndices.size))
        resultSet.mixSetter(FallsNumber, IntValueResult(horizontal.negativeEdgeIndices.size))

        resultSet.mixSetter(
                CycleArea, AreaResult(
                horizontal.cycleCount,
                resultSet.unitFormatter
        )
        )
        resultSet.mixSetter(
                Area, AreaResult(
                vertical.v2.sum,
                resultSet.unitFormatter
        )
        )
    }

    /**
     * Gives each mix type NoValueResult through the passed setter.
     */
    private fun fillEmptyMix(setter: (MeasureTypeMix, MeasureResult<*>) -> Unit) {
        MeasureTypeMix.values().forEach { type ->
            setter(type, NoValueResult)
        }
    }

    /**
     * Each channel gets a new map that its MeasureResultSet writes into through its setters; the
     * map is returned paired with the channel.
     */
    fun buildResults(): Map<Int, Map<MeasureItemChannel, MeasureResult<*>>> {
        return rawResults.map { (_, snap) ->
            val results = mutableMapOf<MeasureItemChannel, MeasureResult<*>>()
            val channel = snap.channel
            val horizontalEither = snap.horizontalEither
            // A channel missing from readableContextMap throws NullPointerException here.
            val readable = readableContextMap[channel]!!
            val resultSet = MeasureResultSet(
                    adcResult = snap,
                    readableContext = readable,
                    map = results
            )
            val vertical = snap.verticalResult

            // With a horizontal result, vertical values may be flagged, and horizontal clipping
            // follows vertical.clipped. Without one, vertical values use the unclipped fallback
            // and each horizontal and mix type is left empty.
            horizontalEither.consume(
                    rightHandler = { hor ->
                        fillVerticalResults(
                                resultSet,
                                vertical,
                                !hor.isWithinThreshold(readable.pixelScale)
                        )
                        fillHorizontalResults(readable, resultSet, hor, vertical.clipped)
                        fillMixResults(resultSet, hor, vertical)
                    },
                    leftHandler = {
                        fillVerticalResults(resultSet, vertical, false)
                        fillEmptyHorizontal(resultSet.horizontalSetter)
                        fillEmptyMix(resultSet.mixSetter)
                    }
            )
            channel to results
        }.toMap()
    }

}
