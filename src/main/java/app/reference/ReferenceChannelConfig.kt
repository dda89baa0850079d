/*
 * Holds one reference channel's serializable settings: a mutable switch, a bind flag and the
 * optional bound index entry.
 */
package app.reference

import app.reference3.ReferenceIndexInfo
import kotlinx.serialization.SerialName
import kotlinx.serialization.Serializable

@Serializable
@SerialName("com.brinodex.plugin.reference.ReferenceChannelConfig")
data class ReferenceChannelConfig(
    var switch: Boolean,
    val hasBind: Boolean,
    val bindInfo: ReferenceIndexInfo?
)
