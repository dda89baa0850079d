package com.brinodex.plugin.math

/**
 * 通用符号源
 */
class DefaultTokenSource(
    private val tokens: Array<MathToken>,
    private val rule: (MathToken) -> Boolean = { false },
) {
}
