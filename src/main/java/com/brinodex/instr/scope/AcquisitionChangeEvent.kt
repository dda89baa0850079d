/*
 * Event payload pairing a changed horizontal acquisition control with its change type.
 */
package com.brinodex.instr.scope

data class AcquisitionChangeEvent(
    val acquisition: HorizontalControl,
    val type: AcquisitionChangeType
)
