package com.brinodex.plugin.math

/**
 * 其他操作符枚举类
 * 继承自MathToken接口，提供数学表达式中的特殊操作符
 * 
 * @property value 操作符的字符串表示
 * @property priority 操作符的优先级（-1表示最低优先级）
 */
enum class Other(val value: String, override val priority: Int) : MathToken {

    /**
     * Priority -1 ranks both below every bracket and operator.
     */
    CLEAR("C", -1) {
        override val info: String get() = value
    },
    BACKSPACE("<-", -1) {
        override val info: String get() = value
    },

}
