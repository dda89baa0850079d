/*
 * Finds a buffer's top and base levels from a 512-bin histogram. Each sample drops its low 7 bits
 * and is counted into bin value + 256; then the occupied bin range is taken. Wide ranges with
 * bandwidth smoothing go to MapBitsVerticalCalculator, which shares the same histogram array.
 * Otherwise the five most-hit bins below and at or above the midpoint must each pass the majority
 * check. The histogram is never cleared, so repeated calls on one instance accumulate counts.
 */
package com.brinodex.measure.algo.vertical

import com.brinodex.measure.MeasureCustomConfig
import com.brinodex.measure.MeasureLogType

internal class VerticalCalculator {
    private val histogram = IntArray(512)
    private val histogramWrapper: MapBitsVerticalCalculator = MapBitsVerticalCalculator(histogram)
    /**
     * Orders tags by descending hit count; the casts make it usable only with HitTag.
     */
    class HitTimesComparator<T> : Comparator<T> {
        override fun compare(o1: T, o2: T): Int {
            return (o2 as HitTag).times.compareTo((o1 as HitTag).times)
        }
    }

    private fun findTopHits(indexRange: IntRange, count: Int): List<HitTag> {
        // Zero-count bins and bins outside the range are dropped. sortedWith is stable, so equal
        // counts keep ascending index order.
        return histogram.mapIndexed { index, hits -> HitTag(index, hits) }
            .filter { 0 != it.times && it.index in indexRange }
            .sortedWith(HitTimesComparator())
            .take(count)
    }

    /**
     * Most hit indices in the lower and the upper half of [indexRange].
     * */
    fun findHitCandidates(
        indexRange: IntRange
    ): HitCandidates {
        // For range 100..400 the middle is 250, so bases come from 100..249 and tops from
        // 250..400.
        val middleIndex = (indexRange.last + indexRange.first) / 2
        MeasureLogType.MapBits.logi("middleIndex: $middleIndex")
        val topCount = 5
        val bases = findTopHits(indexRange.first until middleIndex, topCount)
        val tops = findTopHits(middleIndex..indexRange.last, topCount)
        return HitCandidates(bases, tops, topCount)
    }

    fun findValidRange(): IntRange {
        // start from bottom,find the first valid index
        val first = histogram.indexOfFirst { it > 0 }
        //start from top,find the first valid index
        val last = histogram.indexOfLast { it > 0 }

        return IntRange(first, last)
    }

    //计算顶部和底部的数据
    fun measureBaseTop(
        adcData: ShortArray,
        customConfig: MeasureCustomConfig
    ): VerticalEdgeResult {
        MeasureLogType.MapBits.logi("adcData")
        // fromFixedPoint shifts right by 7 toward zero, so 1000 becomes 7 and -1000 becomes -7.
        val ignoreLowBits = adcData.map {
            VerticalResultFactory.fromFixedPoint(it.toInt())
        }.toIntArray()
        MeasureLogType.MapBits.logi("ignoreLowBits")

        accumulateHistogram(ignoreLowBits)
        val range = findValidRange()
        MeasureLogType.MapBits.logi("range: $range")
        if (range.isEmpty()) {
            return VerticalEdgeResult(0, 0, false)
        }

        //如果激活模式下的激活标志带宽以上 route
        val routeWithActivateFlag=customConfig.ampSmoothForBandwidth&& range.last - range.first >= 300
        if (routeWithActivateFlag) {
            val results = histogramWrapper
                .measureBits(
                    range,
                    customConfig
                )
            return results
        }
        val hits =
            findHitCandidates(
                range
            )
        MeasureLogType.MapBits.logi("hits: $hits")
        if (hits.count <= 0) {
            return VerticalEdgeResult(0, 0, false)
        }
        // two majorities validation
        val bases = hits.bases
        val tops = hits.tops
        // Both halves need a majority; otherwise a zero, invalid result is returned.
        if (!(bases.hasMajority("bases") && tops.hasMajority("tops"))) {
            return VerticalEdgeResult(0, 0, false)
        }
        // Index 0 is the most-hit bin because the lists are sorted by descending count. Passing
        // the majority check guarantees that both lists are non-empty.
        val hitBase = bases[0]
        val hitTop = tops[0]

        val halfMapLength = 256
        MeasureLogType.MapBits.logi("hit base: $hitBase, top: $hitTop, halfMapLength: $halfMapLength")
        // For example, top bin 306 and base bin 206 give top 50 shl 7 = 6400 and base -6400.
        val results=buildResult(hitTop.index, hitBase.index, true)
        MeasureLogType.MapBits.logi("results3: $results")
        return results
    }

    fun accumulateHistogram(adcData: IntArray) {
        val indices: IntRange = histogram.indices
        MeasureLogType.MapBits.logi("scanData indices: $indices")
        for (adcValue in adcData) {
            // Zero lands in bin 256. Values outside -256..255 are clamped into the end bins 0 and
            // 511.
            val i = (adcValue + 256).coerceIn(indices)
            histogram[i] += 1

        }
        MeasureLogType.MapBits.logi("scanData over")
    }
}
