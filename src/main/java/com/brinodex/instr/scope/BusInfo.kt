/*
 * Exposes two bus configurations for one bus, a primary and a secondary.
 */
package com.brinodex.instr.scope

interface BusInfo {
    val primary: BusConfig
    val secondary : BusConfig
}
