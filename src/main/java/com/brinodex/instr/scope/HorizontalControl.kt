/*
 * Horizontal-axis contract on top of ScopeController, covering memory depth, timebase, graph type,
 * trigger position, offsets, scale and division count, mostly as a value paired with a setter.
 */
package com.brinodex.instr.scope

import com.brinodex.util.WaveGraphType
import scope.core.ScopeController

interface HorizontalControl : ScopeController {
    // 内存深度
    val memoryDepth: Long

    // 设置内存深度
    fun setMemoryDepth(value: Long)

    // 时基控制
    override val timebase: TimebaseControl

    // 波形显示类型
    fun setGraphType(graphType: WaveGraphType)
    val graphType: WaveGraphType

    // 触发位置
    val triggerPosition: Long

    // 设置水平偏移
    fun setPosition(value: Int)

    // 设置水平偏移
    fun setOffset(value: Long)

    // 设置水平比例
    fun setScale(mode: ScaleMode)
    val scale: ScaleMode

    override val channelCount: Int
    override val divisionCount: Int
    fun setDivisions(divisions: Int)
    /**
     * Averaging count and ADC resolution are read-only here, since no setters are declared for
     * them.
     */
    val averageTimes: AcquisitionAverageTimes
    val adcBit: ADCBit
}
