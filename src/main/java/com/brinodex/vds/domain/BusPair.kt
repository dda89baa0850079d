package com.brinodex.vds.domain

import com.brinodex.instr.scope.BusConfig
import com.brinodex.instr.scope.BusInfo

class BusPair(
    private val s1: BusConfig,
    private val s2: BusConfig,
) : BusInfo {

    /**
     * Primary is the second constructor argument; secondary is the first.
     */
    override fun getPrimary(): BusConfig = s2

    override fun getSecondary(): BusConfig = s1
}
