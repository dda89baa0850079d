/*
 * Carries a ScaleRulerEvent's value, time bounds, title text and listener.
 */
package app.panel

import app.scale.HoldOffCallback

data class ScaleRulerConfig(
    val valueL: Long, val timeMin: Long, val timeMax: Long,
    val titleText: String, val listener: HoldOffCallback
)
