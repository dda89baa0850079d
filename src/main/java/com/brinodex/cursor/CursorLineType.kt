/*
 * Names one of four cursor lines, classifies it as X or Y, and maps each to the unlocked
 * CursorLineChoose of that name.
 */
package com.brinodex.cursor

/**
 * 当前选择的光标线
 */
enum class CursorLineType {
    X1,
    X2,
    Y1,
    Y2;

    fun isX(): Boolean = this == X1 || this == X2

    fun isY(): Boolean = this == Y1 || this == Y2

    fun toCursorLineChoose(): CursorLineChoose = when (this) {
        X1 -> CursorLineChoose.X1
        X2 -> CursorLineChoose.X2
        Y1 -> CursorLineChoose.Y1
        Y2 -> CursorLineChoose.Y2
    }
}
