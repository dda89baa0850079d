/*
 * Serializable settings whose defaults fill any absent fields: the switch off, four cylinders,
 * angle 360, and a -420 to 420 line range.
 */
package com.brinodex.vds.launch.automotive

import kotlinx.serialization.Serializable

@Serializable
data class TorviTiaConfig(
    val switch: Boolean = false,
    var cylinderNum: Int = 4,
    var angle: Int = 360,
    val firstLineValue: Int = -420,
    val lastLineValue: Int = 420,
) {

    companion object
}
