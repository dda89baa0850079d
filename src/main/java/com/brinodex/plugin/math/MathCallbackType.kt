package com.brinodex.plugin.math

/**
 * 数学表达式回调类型枚举
 *
 * 该枚举定义了不同类型的数学表达式处理回调方式，用于表达式计算的不同阶段和触发条件。
 *
 * 示例:
 * ```
 * val callbackType = MathCallbackType.SWITCH
 * when(callbackType) {
 *     MathCallbackType.SWITCH -> println("处理开关函数")
 *     MathCallbackType.EXPRESSION -> println("处理表达式")
 *     MathCallbackType.VOLTBASE -> println("处理电压基准")
 * }
 * ```
 */
enum class MathCallbackType {
    /**
     * An exhaustive when must handle all seven values, not only the first three.
     */
    SWITCH,
    EXPRESSION,
    VOLTBASE,
    CHANNELCLOSED,
    OFFSET,
    HORIBASE,
    RESET
}
