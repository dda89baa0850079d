/*
 * Trigger icon placements: at its own position, pinned left, or pinned right.
 */
package com.brinodex.vds.launch.waveformscope.painter

/**
 * 横向触发标识图标状态
 */
enum class WidgetHTriggerIconState {
    Normal,
    Left,
    Right
}
