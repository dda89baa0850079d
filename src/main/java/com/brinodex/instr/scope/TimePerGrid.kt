/*
 * Time per grid in picoseconds; valueMs divides it by 10^9, and valueNs divides it by 10^12
 * exactly using BigDecimal.
 */
package com.brinodex.instr.scope

import java.math.BigDecimal

/**
 * 单格的时间值
 */
data class TimePerGrid(val valuePs: Long) {
    val valueMs: Double = valuePs / 1E9

    val valueNs = BigDecimal(valuePs).divide(BigDecimal.valueOf(1_000_000_000_000L))

    companion object
}
