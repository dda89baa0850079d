/*
 * Pairs two bus configurations as a BusInfo, with the roles swapped against constructor order.
 */
package com.brinodex.vds.domain

import com.brinodex.instr.scope.BusConfig
import com.brinodex.instr.scope.BusInfo

class BusPair(
    private val s1: BusConfig,
    private val s2: BusConfig,
) : BusInfo {

    /**
     * The second constructor argument is primary.
     */
    override val primary: BusConfig get() = s2

    /**
     * The first is secondary.
     */
    override val secondary: BusConfig get() = s1
}
