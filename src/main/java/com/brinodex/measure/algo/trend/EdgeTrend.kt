package com.brinodex.measure.algo.trend

/**
 * 边沿检测
 */
abstract class EdgeTrend(trendPhases: List<TrendCursor>) :
    TrendPhases(trendPhases) {

    /**
     * 用于确定数据的边沿
     * @param dataRange 范围
     * @return 边沿位置
     */
    fun locateEdge(dataRange: CheckDataRange): EdgesCheckResult = EdgesCheckResult(walkPhases(dataRange), edgePosition())

    /**
     * 返回边沿的索引位置（-1 未找到）
     */
    abstract fun edgePosition(): Int
}
