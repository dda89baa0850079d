package app.measure

import com.brinodex.measure.MeasureLogType
import com.brinodex.measure.algo.Order
import com.brinodex.measure.algo.horizontal.Polarity
import app.either.Either
import app.either.Left
import app.either.Right

/**
 * Finds the delay from the first or last edge of each side, as chosen by [orderA] and [orderB].
 */
fun HorizontalPair.findDelayPairByOrder(
    aType: Polarity, bType: Polarity,
    orderA: Order, orderB: Order,
): Either<Unit, DelayPair> {
    val a = this.a
    val b = this.b
    val aEdges = a.getEdgeIndices(aType)
    val bEdges = b.getEdgeIndices(bType)
    // Both edges are chosen independently, so b may come before a and the delay may be negative.
    val aIndex = if (orderA == Order.First) {
        aEdges.firstOrNull()
    } else {
        aEdges.lastOrNull()
    }

    val bIndex = if (orderB == Order.First) {
        bEdges.firstOrNull()
    } else {
        bEdges.lastOrNull()
    }

    if (aIndex != null && bIndex != null) {
        return Right(DelayPair(aIndex, bIndex))
    }

    // Left when either side has no edge of the requested polarity.
    return Left(Unit)
}

/**
 * Pairs the first edge of a with the first edge of b that comes after it.
 */
fun HorizontalPair.findFirstDelayPair(aType: Polarity, bType: Polarity): Either<Unit, DelayPair> {
    val a = this.a
    val b = this.b

    MeasureLogType.ADCDelay.logi("a: $aType, b: $bType")

    val aEdges = a.getEdgeIndices(aType)
    val bEdges = b.getEdgeIndices(bType)

    // Only a's first edge is tried, and later a edges are never paired.
    val aIndex = aEdges.firstOrNull()

    if (aIndex == null) {
        return Left(Unit)
    }

    // Strictly after a, so the resulting delay is always at least 1.
    val bIndex = bEdges.firstOrNull { it > aIndex }

    if (bIndex == null) {
        return Left(Unit)
    }

    return Right(DelayPair(aIndex, bIndex))
}
