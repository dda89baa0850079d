package com.brinodex.plugin.math

/**
 * 具备优先级的算术运算符（符号）
 */
interface PrioritizedToken : MathToken
