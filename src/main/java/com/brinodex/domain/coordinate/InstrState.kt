/*
 * Instrument state values; Scan is the only one defined here.
 */
package com.brinodex.domain.coordinate

/**
 * 设备状态枚举定义
 */
enum class InstrState {
    Scan
}
