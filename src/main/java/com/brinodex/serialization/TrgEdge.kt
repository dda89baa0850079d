/*
 * Stores an edge trigger's slope as a serializable SlopeSetting, defaulting to Raise.
 */
package com.brinodex.serialization

import com.brinodex.instr.scope.trigger.SlopeType
import kotlinx.serialization.Serializable
import scope.trigger.SlopeSetting

@Serializable
data class TrgEdge(override var slope: SlopeType = SlopeType.Raise) : SlopeSetting
