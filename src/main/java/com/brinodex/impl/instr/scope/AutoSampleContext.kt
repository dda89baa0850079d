/*
 * Picks a memory depth for a timebase scale. theoryDepth is timeScale × topSample ×
 * horizontalGrids, and depth is the first DeepLen whose value reaches it, or L10M if none does.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.DeepLen
import java.math.BigDecimal
import r2.Supplier

data class AutoSampleContext(
    private val timeScale: BigDecimal,
    private val topSample: Long,
    private val horizontalGrids: Int,
    private val theoryDepth: BigDecimal = timeScale
        .multiply(BigDecimal(topSample * horizontalGrids)),
    private val depth: DeepLen = DeepLen.values()
        .find { it.value.toLong() >= theoryDepth.toLong() }
        ?: DeepLen.L10M
) : Supplier<DeepLen> {
    override fun get(): DeepLen {
        return depth
    }
}
