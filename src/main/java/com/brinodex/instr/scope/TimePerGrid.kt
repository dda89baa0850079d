package com.brinodex.instr.scope

import com.brinodex.util.G
import java.math.BigDecimal

/**
 * 单格的时间值
 */
data class TimePerGrid(val value_pS: Long) {
    /**
     * There are 10^9 picoseconds per millisecond, so 1000000000 gives 1.0.
     */
    val valueMs: Double = value_pS / 1E9

    val valueNs = BigDecimal(value_pS).divide(BigDecimal.valueOf(1000.G))

    companion object
}
