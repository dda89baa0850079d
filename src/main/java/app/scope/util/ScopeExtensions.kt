/*
 * Derives memory depth, timebase scales, labels and trigger offsets from a ScopeController's
 * indices and measurement tables.
 */
package app.scope.util

import com.brinodex.instr.scope.DeepLen
import com.brinodex.instr.scope.TimePerGrid
import scope.core.ScopeController
import units.TimebaseFormat

val ScopeController.deepLen2: DeepLen get() = DeepLen.values()[divisionCount]

/**
 * divisionCount indexes DeepLen here, as in deepLen2.
 */
val ScopeController.deepLenValue: Int get() = DeepLen.values()[divisionCount].value

val TimePerGrid.timebaseLabel: String get() = TimebaseFormat.getSimplifiedTimebaseLabel_mS_VDS(valueMs)

// Trigger position in samples, paired with the sample interval
val ScopeController.triggerPoint: Pair<Long, Double>
    get() = Pair(
        first = (-timebase.triggerPosition / timebase.timeBase.toDouble()).toLong(),
        second = timebase.timeBase.toDouble(),
    )

/**
 * channelCount is the index into timebaseScales here; getTimebaseLabel defaults to the same index.
 */
val ScopeController.selectedTimebase: Long
    get() = measurement.timebaseScales[channelCount].valuePs

fun ScopeController.getTimebaseLabel(index: Int = channelCount): String = timebaseLabels[index]

/**
 * Rebuilds the whole label list on each read, so getTimebaseLabel formats every scale per call.
 */
val ScopeController.timebaseLabels: List<String>
    get() = measurement.timebaseScales.map { it.timebaseLabel }

/**
 * Integer division, so remainders are dropped: 1050 / 100 gives 10.
 */
val ScopeController.timebaseOffset: Long
    get() = selectedTimebase / measurement.horizontalPixelPerGrid

val ScopeController.timebaseDelay: Long
    get() = timebase.triggerPosition / measurement.horizontalPixelPerGrid

/**
 * Example: percent 0.5 and period 2000 give 1000 / 1E12, which is 1E-9.
 */
fun timeFromSlope(
    percent: Double,
    period: Double,
): Double {
    return (period * percent) / 1E12
}
