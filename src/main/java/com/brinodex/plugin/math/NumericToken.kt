/*
 * Holds a number as its typed text and parses it only during evaluation.
 */
package com.brinodex.plugin.math

/**
 * 为了支持任意的数字输入，输入状态不做任何动作，直到操作符输入做动作
 */
class NumericToken(override val info: String = "", override val priority: Int = 0) : PrioritizedToken {
    fun toFloat(): Float {
        return info.toFloat()
    }

    /**
     * Equality compares the text only, so 1 and 1.0 are different tokens.
     */
    override fun equals(other: Any?): Boolean {
        return other is NumericToken && other.info == this.info
    }

    override fun hashCode(): Int {
        return 31 * info.hashCode() + priority
    }
}
