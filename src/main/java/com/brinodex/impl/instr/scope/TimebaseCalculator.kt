/*
 * Derives sampling parameters from the current timebase. defaultTopSample picks a sample-rate cap
 * from the set of enabled channels. createAutoSampleContext passes the scale at the acquisition's
 * channelCount to AutoSampleContext, which chooses a memory depth. createSampleInfo divides a
 * memory depth by the on-screen time to get a rate, caps it at topSample, derives an offset step
 * and returns every intermediate value in a ScaleSnapshot.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.DeepLen
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.TimePerGrid
import java.math.BigDecimal
import com.brinodex.util.NumberUtils.millisToNanosInt
import com.brinodex.util.NumberUtils.secondsToNanosInt

class TimebaseCalculator(private val scope: ScopeDevice) {
    private val acquisitionConfig get() = scope.timebase
    private val scopeOption get() = scope.settings
    val defaultTopSample: Long
        get() = selectTopSample(
            scope.channelList.getIndices()
        )
    private val topSampleOptions: List<Long> = listOf(
        secondsToNanosInt(1),
        millisToNanosInt(500),
        millisToNanosInt(250)
    )

    fun createAutoSampleContext(topSample: Long = defaultTopSample): AutoSampleContext {
        return AutoSampleContext(
            scopeOption.timebaseScales[acquisitionConfig.channelCount].valueNs,
            topSample,
            scopeOption.horizontalGrids
        )
    }

    fun createSampleInfo(
        scopeSettings: ScopeOption = scopeOption,
        timeIndex: Int = acquisitionConfig.channelCount,
        deepLen: DeepLen = scopeOption.deepLens[acquisitionConfig.divisionCount],
        topSample: Long = defaultTopSample
    ): ScaleSnapshot {

        val lengthTime = deepLen.value
        val scale = scopeSettings.timebaseScales[timeIndex]
        val scaleSec = scale.valueNs
        val screenTime = scaleSec * scopeSettings.horizontalGrids.toBigDecimal()

        // BigDecimal.divide without a MathContext throws ArithmeticException when the quotient has
        // no exact decimal expansion. Example: lengthTime 1,000,000 over screenTime 10 gives
        // 100,000.
        val sampleDepth = lengthTime.toBigDecimal().divide(screenTime).toLong()
        var sampling = sampleDepth
        if (sampling == 200000000L) {
            sampling = 125000000L
        }

        val final = sampling >= topSample
        val depth = if (final) topSample else {
            sampling
        }
        // Integer arithmetic runs left to right, so each division truncates. Example: valuePs
        // 1,000,000, depth 1,000,000 and 10 grids give 1,000 × 1,000,000 × 10 / 1,000,000,000 =
        // 10.
        val offsetStep = scale.valuePs / 1000 * depth * scopeSettings.horizontalGrids / 1000000000
        return ScaleSnapshot(
            scale,
            lengthTime,
            screenTime,
            sampling,
            topSample,
            final,
            depth,
            offsetStep
        )
    }

    /**
     * One enabled channel picks option 0. Exactly two channels forming the pair 0 and 1, or 2 and
     * 3, pick option 1. Anything else, including no channels, picks option 2.
     */
    fun selectTopSample(enableChannels: List<Int>): Long = topSampleOptions.getOrElse(
        when {
            enableChannels.size == 1 -> 0
            enableChannels.size == 2
                    && ((enableChannels.contains(0) && enableChannels.contains(1))
                    || (enableChannels.contains(2) && enableChannels.contains(3))) -> 1
            else -> 2
        }
    ) { 0L }

}

/**
 * Result of createSampleInfo; sampleRate is the rate in Sa/s after the topSample cap.
 */
data class ScaleSnapshot(
    val scale: TimePerGrid,
    val lengthTime: Int,
    val screenTime: BigDecimal,
    val sampling: Long,
    val topSample: Long,
    val final: Boolean,
    val sampleRate: Long,
    val offsetStep: Long
)
