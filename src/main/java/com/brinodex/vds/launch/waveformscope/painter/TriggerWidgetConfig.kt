package com.brinodex.vds.launch.waveformscope.painter

/**
 * Horizontal trigger-position marker: shown or not, its x in window pixels, and the edge it was
 * pinned to (0 inside, -1 clamped down from past the right edge, 1 clamped up from the left).
 */
data class TriggerWidgetConfig(val enabled: Boolean = false, val position: Int = 0, val direction: Int = 0)
