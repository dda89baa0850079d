/*
 * Four unit tags, whose ordinals follow declaration order: V, A, W, U.
 */
package com.brinodex.util

enum class UnitType {
    V,
    A,
    W,
    U
}
