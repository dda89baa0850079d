/*
 * Found edges, plus rise and fall widths and start indices, in samples.
 */
package com.brinodex.measure.algo.horizontal

data class EdgeTimesResult(
    val edge_times: List<TrendWidth>,//包含上升沿及下降沿的宽度
    /**
     * 上升沿时间
     */
    val raiseTime: Int,
    /**
     * 下降沿时间
     */
    val fallTime: Int,
    val raiseStart: Int,
    val fallStart: Int
)
