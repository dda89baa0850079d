package com.brinodex.measure.algo.horizontal

/**
 * Bounds are same-direction crossings; period is -1 when fewer than two were found.
 */
data class CycleResult(
    /**
     * startAt 往后搜到了前面3组，所以这里最多6个点
     */
    val cycleBounds: List<Int>,
    val period: Float,//周期
    /**
     * cycle_bounds 周期段的 rms值
     */
    val cycleRms: Float,
    /**
     * cycle_bounds 循环段
     */
    val cycleSum: Int,
    val cycleMean: Float
)
