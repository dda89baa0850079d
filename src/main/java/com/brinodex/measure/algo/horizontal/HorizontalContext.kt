/*
 * Derives the thresholds for horizontal measurement from a vertical result and the per-pixel step.
 * create computes a midline, a cycle band, an edge band, rise/fall time levels and a pulse band,
 * and packs them into sub-contexts for the cycle, edge, edge-time and pulse stages. describe
 * prints only those four sub-contexts.
 */
package com.brinodex.measure.algo.horizontal

import com.brinodex.measure.algo.vertical.VerticalResult
import com.brinodex.measure.algo.vertical.PositiveIntConverter
import com.brinodex.util.BitShifts
import com.brinodex.util.NumberUtils.appendIndent

/**
 * 横向测量算法的计算上下文（配置）
 */
data class HorizontalContext(
        /**
         * 每像素对应的时间
         */
        val step: Float,
        /**
         * 中线
         */
        val amplitudeMiddle: Float,
        val cycleContext: CycleContext,
        val edgeContext: EdgeContext,
        val edgeTimeContext: EdgeTimeContext,
        val pulseContext: PulseContext
) {

    /**
     * Each sub-context goes on its own indented line, and step and amplitudeMiddle are not
     * printed.
     */
    fun describe(): String {

        return buildString {
            appendIndent().append(cycleContext).append('\n')
            appendIndent().append(edgeContext).append('\n')
            appendIndent().append(edgeTimeContext).append('\n')
            appendIndent().append(pulseContext).append('\n')
        }
    }

    companion object HorizontalContextFactory {

        fun create(verticalResult: VerticalResult, step: Float): HorizontalContext {
            // 计算周期阈值
            val cycleMiddle = (verticalResult.max + verticalResult.min).div(2f)
            // The amplitude is the span of v3, and the midline sits half of it above base, e.g.
            // base 100 and span 1000 give 600.
            val theAmplitude = verticalResult.v3.span.toFloat()
            // 计算中线
            val amplitudeMiddle = verticalResult.base + theAmplitude / 2
            // Below AMPLITUDE_MARGIN the levels are the midline ± the margin, so the band is wider
            // than the signal itself. Otherwise they sit at 10% and 90% of the amplitude above
            // base, e.g. 200 and 1000 for base 100 and span 1000.
            val level = if (theAmplitude < AMPLITUDE_MARGIN) {
                // 低幅值的时候，往中线两边偏移固定的边际值
                Pair(-AMPLITUDE_MARGIN + amplitudeMiddle, AMPLITUDE_MARGIN + amplitudeMiddle)
            } else {
                // 高幅值的时候，按幅值的比例节点
                Pair(verticalResult.base + 0.1f * theAmplitude, verticalResult.base + 0.9f * theAmplitude)
            }
            val (amplitudeLow, amplitudeHigh) = level

            // 周期起点：zeroLevel 对步长取余
            val cycleStartPosition =
                    verticalResult.zeroLevel % PositiveIntConverter.toAtLeastOne(step)

            // The cycle band is centred on the midpoint of max and min, not on amplitudeMiddle:
            // max 900 and min 100 give 500, bounded by 500 ± CYCLE_MARGIN.
            val cycleContext = CycleContext(
                    cycleStartPosition,
                    cycleMiddle,
                    cycleMiddle - CYCLE_MARGIN,
                    cycleMiddle + CYCLE_MARGIN
            )

            // EdgeContext receives the upper bound before the lower, while PulseContext receives
            // low before high, and the detectors destructure them in these orders.
            return HorizontalContext(
                    step = step,
                    amplitudeMiddle = amplitudeMiddle,
                    cycleContext = cycleContext,
                    edgeContext = EdgeContext(
                            step,
                            amplitudeMiddle,
                            amplitudeMiddle + EDGE_MARGIN,
                            amplitudeMiddle - EDGE_MARGIN
                    ),
                    edgeTimeContext = EdgeTimeContext(
                            step, amplitudeLow, amplitudeHigh
                    ),
                    pulseContext = PulseContext(
                            step
                            , amplitudeMiddle
                            , amplitudeMiddle - PULSE_MARGIN
                            , amplitudeMiddle + PULSE_MARGIN
                    )
            )
        }

        // 计算周期阈值时需要一个边际值
        private val CYCLE_MARGIN = BitShifts.shiftLeft7Int(14)

        // 计算边沿时，需要一个边际值
        private val EDGE_MARGIN = BitShifts.shiftLeft7Int(10)

        /**
         * 幅值的最小幅值边际，使得低幅值能算出边沿和周期
         */
        private val AMPLITUDE_MARGIN = BitShifts.shiftLeft7Int(10)
        private val PULSE_MARGIN = BitShifts.shiftLeft7Int(5)

    }
}
