/*
 * Channel icon placements: at its own position, pinned bottom, or pinned top.
 */
package com.brinodex.vds.launch.waveformscope.painter

/**
 * 通道图标状态
 */
enum class WidgetChannelIconState {
    Normal,
    Down,
    Up
}
