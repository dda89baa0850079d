/*
 * Derives top and base levels from mapFor16bits over a range. It takes ampSmoothGroupEnd entries
 * from each end of the range, keeps the densest window at each end, and passes the two weighted
 * averages to buildResult. For range 0..99 with group end 10, base covers indices 0..9 and top
 * covers 90..99.
 */
package com.brinodex.measure.algo.vertical

import com.brinodex.measure.MeasureCustomConfig
import com.brinodex.measure.MeasureLogType

class MapBitsVerticalCalculator(private val mapFor16bits: IntArray) {

    /**
     * Slides a window of ampSmoothExtend entries over the first ampSmoothGroupNum start positions
     * and keeps the window with the largest occurrence total, the earliest one on ties. An empty
     * list fails the !!, and a window running past the end fails subList.
     */
    private fun groupSamples(list: List<ValueCount>, config: MeasureCustomConfig): List<ValueCount> {
        return list.take(config.ampSmoothGroupNum)
            .mapIndexed { i, _ -> list.subList(i, i + config.ampSmoothExtend) }
            .map { it to it.sumOf { it.occurrences } }
            .maxByOrNull { it.second }!!.first
    }

    private fun List<ValueCount>.joinToString(): String =
        joinToString { it.occurrences.toString() }


    fun measureBits(
        range: IntRange,
        customConfig: MeasureCustomConfig,
    ): VerticalEdgeResult {
        val baseArray =
            mapFor16bits.mapIndexedRange(range.first, range.first + customConfig.ampSmoothGroupEnd) { i, v ->
                ValueCount(i, v)
            }

        val topArray = mapFor16bits.mapIndexedRange(
            range.last - customConfig.ampSmoothGroupEnd + 1,
            range.last + 1,
        ) { i, v -> ValueCount(i, v) }

        MeasureLogType.MapBits.logi("baseArray: ${baseArray.joinToString()}")
        MeasureLogType.MapBits.logi("topArray: ${topArray.joinToString()}")

        val baseGroup: List<ValueCount> = groupSamples(baseArray, customConfig)
        val topGroup: List<ValueCount> = groupSamples(topArray, customConfig)

        MeasureLogType.MapBits.logi("baseGroup: ${baseGroup.joinToString()}")
        MeasureLogType.MapBits.logi("topGroup: ${topGroup.joinToString()}")

        val mapBitTop = topGroup.weightedAverage()
        val mapBitBase = baseGroup.weightedAverage()

        return buildResult(mapBitTop, mapBitBase, true)
    }
}
