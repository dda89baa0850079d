/*
 * Style of manual cursors, either Normal or XY.
 */
package com.brinodex.cursor

/**
 * 手动模式风格
 */
enum class ManualStyle {
    Normal,
    XY
}
