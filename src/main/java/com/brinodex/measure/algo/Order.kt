/*
 * Two-value choice between the first and the last occurrence.
 */
package com.brinodex.measure.algo

/**
 * 表示第1个，还是最后一个
 */
enum class Order {
    First, Last
}
