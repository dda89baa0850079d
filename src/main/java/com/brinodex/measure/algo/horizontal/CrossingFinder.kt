/*
 * Scans every second sample from startAt toward beyondOf for hysteresis crossings of the
 * CycleContext period thresholds, and returns their indices. A crossing counts only when a sample
 * at or below the low threshold is later followed by one at or above the high threshold, or the
 * reverse; samples between the thresholds change nothing. The first crossing fixes the direction,
 * and later crossings in the other direction are ignored.
 */
package com.brinodex.measure.algo.horizontal

/**
 * 查找 CycleResult.cycleBounds 的值
 */
object CrossingFinder{
    /**
     * 在 startAt 与 beyondOf 之间搜索，这里只关注数据
     */
    fun find(
        startAt: Int,
        data: IntArray,
        beyondOf: Int,
        context: CycleContext,
        maxRisingFallingPairs: Int
    ): List<Int> = findCrossings(startAt, data, beyondOf, context, maxRisingFallingPairs)

    /**
     * 取高电平段或是低电平段
     */
    private fun findCrossings(
        startAt: Int,
        data: IntArray,
        beyondOf: Int,
        context: CycleContext,
        maxRisingFallingPairs: Int
    ): List<Int> {
        // pair_entry中每个点成对出现
        val pair_entry = ArrayList<Int>()
        // probe_stride 本质是索引index
        var probe_stride = startAt
        val cycleLowV = context.periodThresholdLow
        val cycleHighV = context.periodThresholdHigh

        // currentPolarity is the crossing that the next extreme sample would complete: RISE after
        // a low sample, FALL after a high one, and FAILURE before any extreme sample.
        var currentPolarity = MeasureT.FAILURE
        var lastPolarity = currentPolarity
        var previousPair = 0

        var index = startAt
        while (index < beyondOf) {
            val currentSample = data[index]
            val asF = currentSample.toFloat()
            if (asF >= cycleHighV) {//大于高门限
                if (currentPolarity == MeasureT.RISE) {
                    when (lastPolarity) {
                        // previousPair + probe_stride always equals index, because both start in
                        // step and advance by 2 together.
                        MeasureT.RISE -> pair_entry.add(previousPair + probe_stride)
                        MeasureT.FAILURE -> {
                            //初始化left定位，将左侧点，推到中间
                            probe_stride = index
                            previousPair = 0
                            pair_entry.add(index)
                            lastPolarity = MeasureT.RISE
                        }
                        else -> {}//忽略 MeasureT.FALL
                    }
                }
                currentPolarity = MeasureT.FALL
            }

            if (asF <= cycleLowV) //below low threshold
            {
                if (currentPolarity == MeasureT.FALL) {
                    when (lastPolarity) {
                        MeasureT.FALL -> pair_entry.add(previousPair + probe_stride)
                        MeasureT.FAILURE -> {
                            probe_stride = index
                            previousPair = 0
                            pair_entry.add(probe_stride)
                            lastPolarity = MeasureT.FALL
                        }
                        else -> {}
                    }
                }
                currentPolarity = MeasureT.RISE
            }
            previousPair += 2 // 与 index 同步前进
            index += 2
            if (pair_entry.size >= maxRisingFallingPairs) {
                break
            }
        }

        // Example: with low 10 and high 20, samples 5, 15, 25, 5, 25 at indices 0, 2, 4, 6, 8 give
        // [4, 8], one period of 4.
        return pair_entry
    }

}
