/*
 * Immutable cursor state read by CursorPainter: per-cursor visibility, which line is selected,
 * pixel positions, auto mode and the press flag. Each update replaces the whole instance through
 * setConfig.
 */
package com.brinodex.vds.launch.waveformscope.painter

import com.brinodex.cursor.CursorLineChoose

data class CursorPainterConfig(
    val displayX1: Boolean = true,
    val displayY1: Boolean = true,
    val displayX2: Boolean = true,
    val displayY2: Boolean = true,
    val lineChoose: CursorLineChoose = CursorLineChoose.X1,
    val x1Point: Int = 50,
    val x2Point: Int = 100,
    val y1Point: Int = 50,
    val y2Point: Int = 100,
    val isAutoCursorMode: Boolean = false,
    val isPress: Boolean = false
)
