/*
 * Bundles one channel's measurements: its info, vertical result, horizontal context, and a
 * horizontal outcome that is either a nullable cycle result or a full measure result. toString
 * prints one labelled line per part, starting with the channel's name. equals and hashCode cover
 * all four constructor values, private ones included.
 */
package app.measure

import com.brinodex.measure.algo.horizontal.CycleResult
import com.brinodex.measure.algo.horizontal.HorizontalContext
import com.brinodex.measure.algo.horizontal.HorizontalMeasureResult
import com.brinodex.measure.algo.vertical.ChannelMeasureInfo
import com.brinodex.measure.algo.vertical.VerticalResult
import app.either.Either

class MeasureSnapshot(
    private val measureInfo: ChannelMeasureInfo,
    val verticalResult: VerticalResult,
    private val horizontalContext: HorizontalContext,
    val horizontalEither: Either<CycleResult?, HorizontalMeasureResult>
) {
    /**
     * Copied from measureInfo once, at construction.
     */
    val channel: Int = measureInfo.channel

    /**
     * Output description of AdcResult
     */
    override fun toString(): String {
        return buildString {
            append("AdcResult: " + measureInfo.name)
            appendLine()

            append("channelContext: $measureInfo")
            appendLine()

            append("verticalResult: ${verticalResult.describe()}")
            appendLine()

            append("horizontalContext: ${horizontalContext.describe()}")
            appendLine()

            append("horizontalResult: $horizontalEither")
            appendLine()
        }
    }

    /**
     * channel is left out because it is derived from measureInfo, which is compared.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is MeasureSnapshot) return false
        if (measureInfo != other.measureInfo) return false
        if (verticalResult != other.verticalResult) return false
        if (horizontalContext != other.horizontalContext) return false
        if (horizontalEither != other.horizontalEither) return false
        return true
    }

    /**
     * For part hashes h1 to h4 this gives ((h1*31+h2)*31+h3)*31+h4, with Int overflow wrapping
     * silently.
     */
    override fun hashCode(): Int {
        return listOf(
            measureInfo,
            verticalResult,
            horizontalContext,
            horizontalEither,
        )
            .fold(0) { acc, value ->
                acc * 31 + value.hashCode()
            }
    }
}
