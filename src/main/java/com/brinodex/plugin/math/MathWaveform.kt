package com.brinodex.plugin.math

import kotlin.math.sqrt

/**
 * MathWaveform 类表示一个数学波形，提供各种波形运算的功能。
 * 
 * @property values 波形数据的浮点数组。
 * @property context 波形的上下文信息。
 * 
 * 主要功能：
 * - 波形相加、相减、相乘、相除等基本运算
 * - 积分、微分等高级运算
 * - 开平方根、取反等特殊运算
 * 
 * 示例:
 * ```
 * val waveform1 = MathWaveform(floatArrayOf(1.0f, 2.0f, 3.0f), context)
 * val waveform2 = MathWaveform(floatArrayOf(4.0f, 5.0f, 6.0f), context)
 * val result = waveform1.add(waveform2)
 * ```
 */
class MathWaveform(
    val values: FloatArray,
    val context: ChannelScale,
) {
    constructor(list: List<Float>, ctx: ChannelScale) : this(list.toFloatArray(), ctx)
    
    /**
     * 获取波形的步长。
     * @return 步长值。
     */
    private fun step(): Float {
        // The sample spacing comes from context.scale, so differentiate and integrate scale with
        // it.
        return context.scale
    }
    
    /**
     * 对波形进行微分运算。
     * @return 微分后的波形。
     */
    fun differentiate(): MathWaveform {
        // This is a forward difference, next minus current, divided by step(). Values [1, 3, 6]
        // with step 1 give [2, 3, 3].
        val result = FloatArray(values.size)
        for (index in values.indices) {
            result[index] = if (index == values.size - 1) {
                // 最后一个元素沿用前一个元素的结果；只有一个元素时结果为0
                if (index > 0) result[index - 1] else 0f
            } else {
                (values[index + 1] - values[index]) / step()
            }
        }
        return MathWaveform(result, context)
    }
    
    /**
     * 对两个波形进行除法运算，除数为0时结果为0。
     * @param other 另一个波形。
     * @return 除法运算后的波形。
     */
    fun divide(other: MathWaveform): MathWaveform {
        // zip stops at the shorter array, and a zero divisor yields 0. [6, 4] / [3, 0] gives [2,
        // 0].
        val result = values.zip(other.values) { a, b ->
            if (b != 0f) a / b else b
        }
        return MathWaveform(result, context)
    }
    
    /**
     * 对波形进行积分运算。
     * @return 积分后的波形。
     */
    fun integrate(): MathWaveform {
        var sum = 0f
        // Running sum of value times step(), with the first sample included. [1, 2, 3] with step
        // 0.5 gives [0.5, 1.5, 3.0].
        val result = values.mapIndexed { index, value ->
            sum += value * step()
            sum
        }
        return MathWaveform(result.toFloatArray(), context)
    }
    
    /**
     * 对两个波形进行减法运算。
     * @param other 另一个波形。
     * @return 减法运算后的波形。
     */
    fun subtract(other: MathWaveform): MathWaveform {
        // The result has the shorter length, and extra samples are dropped. The receiver's context
        // is kept, not other's.
        val minSize = minOf(values.size, other.values.size)
        val result = List(minSize) { values[it] - other.values[it] }
        return MathWaveform(result, context)
    }
    
    /**
     * 对两个波形进行加法运算。
     * @param other 另一个波形。
     * @return 加法运算后的波形。
     */
    fun add(other: MathWaveform): MathWaveform {
        // This truncates to the shorter waveform and keeps the receiver's context, as subtract
        // does.
        val minSize = minOf(values.size, other.values.size)
        val result = List(minSize) { values[it] + other.values[it] }
        return MathWaveform(result, context)
    }
    
    /**
     * 计算波形的开平方根。
     * @return 开平方根后的波形。
     */
    fun sqrt(): MathWaveform {
        // Zero, negative and NaN samples map to 0, since NaN > 0 is false.
        val result = values.map { if(it > 0) sqrt(it) else 0f }
        return MathWaveform(result, context)
    }
    
    /**
     * 对两个波形进行乘法运算。
     * @param other 另一个波形。
     * @return 乘法运算后的波形。
     */
    fun multiply(other: MathWaveform): MathWaveform {
        // This truncates to the shorter waveform and keeps the receiver's context, as subtract
        // does.
        val minSize = minOf(values.size, other.values.size)
        val result = List(minSize) { values[it] * other.values[it] }
        return MathWaveform(result, context)
    }

    /**
     * 对波形进行取反运算。
     * @return 取反后的波形。
     */
    fun negate(): MathWaveform {
        val result = values.map { -it }
        return MathWaveform(result, context)
    }
}
