package com.brinodex.plugin.math

/**
 * 定义一个二元操作符枚举类 [BiOperator]
 *
 * 示例:
 * ```
 * // 获取加法操作符值
 * val plusSymbol = BiOperator.PLUS.getInfo()
 * // 输出: +
 *
 * // 比较优先级
 * val multiplyPriority = BiOperator.MULTIPLY.priority
 * // 输出: 2
 * ```
 */
enum class BiOperator(val value: String, override val priority: Int) : MathToken {

    /**
     * MULTIPLY and DIVIDE rank 2, above PLUS and MINUS at 1, so they bind tighter.
     */
    PLUS("+", 1),
    MINUS("-", 1),
    MULTIPLY("*", 2),
    DIVIDE("/", 2) ;

    override val info: String get() = value

}
