/*
 * Microvolts per grid plus an offset; valueMv is valueUv / 1000.
 */
package com.brinodex.instr.scope

/**
 * 单格的电压值
 */
data class VoltagePerGrid(val valueUv: Long, val halfMaxOffsetGrid: Float) {
    val valueMv: Double = valueUv / 1000.toDouble()

    companion object
}
