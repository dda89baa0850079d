package format

import units.PercentValue

object PercentFormatter {
    /** [fraction] 1.0 is 100%, which PercentValue counts as 1_000_000. */
    fun getPercent(fraction: Double): String = PercentValue((fraction * 1_000_000).toLong()).toString()
}
