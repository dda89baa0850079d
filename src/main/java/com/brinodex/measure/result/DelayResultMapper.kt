/*
 * Builds the display result for each configured delay between two channels. findDelayPair looks up
 * both channels' horizontal results and picks a delay pair according to the item's inter-channel
 * type. buildDelayMap calls it for each item and passes any pair it finds to formatDelayValue,
 * which renders either a signed time or a phase in degrees. A missing channel, horizontal result
 * or delay pair becomes NoValueResult.
 */
package com.brinodex.measure.result

import com.brinodex.measure.DelayValueType
import com.brinodex.measure.InterChannelType
import com.brinodex.measure.MeasureItemDelay
import app.either.Either
import app.either.Left
import app.either.Right
import app.measure.DelayPair
import app.measure.findDelayPairByOrder
import app.measure.findFirstDelayPair
import app.measure.HorizontalPair
import app.measure.MeasureSnapshot
import java.util.Locale

class DelayResultMapper {

    fun buildDelayMap(
            channelResult: Map<Int, MeasureSnapshot>,
            delayItems: List<MeasureItemDelay>,
            readableContext: ReadableContext
    ): Map<MeasureItemDelay, MeasureResult<*>> {

        // Items repeated in delayItems collapse to one key, and the last result wins; the returned
        // map is a mutable copy.
        return delayItems.asSequence()
                .map { itemDelay ->
                    val group = findDelayPair(itemDelay, channelResult).rightOrNull()

                    // A Left from findDelayPair and a Left delay inside a found group both end as
                    // NoValueResult.
                    val delayPair = group?.delayPairEither?.rightOrNull()
                    val item = if (delayPair != null) {
                        itemDelay to formatDelayValue(
                                readableContext,
                                itemDelay,
                                delayPair,
                                group.horizontalPair
                        )
                    } else {
                        itemDelay to NoValueResult
                    }
                    item
                }
                .toMap().toMutableMap()
    }

    private fun formatDelayValue(
            readable: ReadableContext,
            delayItem: MeasureItemDelay,
            delayPair: DelayPair,
            horizontalPair: HorizontalPair
    ): MeasureResult<*> = when (delayItem.valueType) {
        DelayValueType.Time -> {
            // The delay keeps its sign: getTimeText formats its magnitude times timebase and
            // prefixes a minus when it is negative.
            val timeText = readable.getTimeText(delayPair.delay, "0s")
            TextResult(delayPair, timeText)
        }

        DelayValueType.Duty -> {
            // Phase is measured against the primary channel's period. For example, a delay of 25
            // against a cycleHigh of 100 gives 90 degrees, shown as 90.0°. A null phase, which
            // happens when that period is within the threshold, shows ?° instead.
            val phase = phaseOf(
                    delayPair,
                    horizontalPair.a,
                    readable.pixelScale
            )
            val phaseText = String.format(Locale.ENGLISH, "%.1f", phase) + "°"

            TextResult(
                    phase, if (phase == null) "?°" else phaseText
            )
        }
    }

    fun findDelayPair(
            itemDelay: MeasureItemDelay,
            channelResult: Map<Int, MeasureSnapshot>
    ): Either<Unit, DelayResultGroup> {
        val (primary, secondary) = itemDelay.channels

        // Left comes only from a missing snapshot or horizontal result for either channel;
        // otherwise a group is returned even when its delay is Left.
        val a =
                channelResult[primary.channel]?.horizontalEither?.rightOrNull()
                        ?: return Left(Unit)

        val b =
                channelResult[secondary.channel]?.horizontalEither?.rightOrNull()
                        ?: return Left(Unit)

        val pair = HorizontalPair(a, b)

        val delay = when (itemDelay.interChannelType) {
            InterChannelType.Associate ->
                pair.findFirstDelayPair(primary.edge, secondary.edge)

            InterChannelType.Independent ->
                pair.findDelayPairByOrder(
                        primary.edge,
                        secondary.edge,
                        primary.order,
                        secondary.order
                )
        }

        return Right(DelayResultGroup(delay, pair))
    }
}
