package com.brinodex.domain.coordinate

/**
 * Two coordination strategies, OnThenDisable and OnThenOff, for a caller to choose.
 */
enum class CoordinateStrategy {
    OnThenDisable,
    OnThenOff
}
