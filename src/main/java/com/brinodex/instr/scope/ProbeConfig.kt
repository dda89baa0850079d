/*
 * Serializable probe setting made of a numeric value, a type and an index.
 */
package com.brinodex.instr.scope

import kotlinx.serialization.Serializable

@Serializable
data class ProbeConfig(val value: Double, val type: ProbeType, val index: Int) {
    companion object
}
