/*
 * Defines the left and right bracket tokens, each with a fixed priority and its own symbol as
 * info.
 */
package com.brinodex.plugin.math

/**
 * 括号枚举类：用于处理数学表达式中的左右括号。
 */
enum class Brackets(val value: String, override val priority: Int): MathToken {

    /**
     * Priority 0 sits below every BiOperator and UniOperator priority, while RIGHT's 6 sits above
     * them.
     */
    LEFT("(", 0) {
        override val info: String get() = value
    },
    RIGHT(")", 6) {
        override val info: String get() = value
    },

}
