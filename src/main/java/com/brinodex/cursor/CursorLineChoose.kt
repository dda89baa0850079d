/*
 * Says which cursor line or locked pair is controlled, classifies it as X, Y or locked, and maps
 * it to a CursorLineType or an index.
 */
package com.brinodex.cursor

enum class CursorLineChoose {
    /**
     * 选择控制Y1
     */
    Y1,

    /**
     * 选择控制Y2
     */
    Y2,

    /**
     * 选择控制Y1和Y2
     */
    Y1AndY2Lock,

    /**
     * 选择控制X1
     */
    X1,

    /**
     * 选择控制X2
     */
    X2,

    /**
     * 选择控制X1和X2
     */
    X1AndX2Lock;

    fun isLock(): Boolean =
        this == Y1AndY2Lock || this == X1AndX2Lock

    fun isX(): Boolean =
        this == X1 || this == X2 || this == X1AndX2Lock

    fun isY(): Boolean =
        this == Y1 || this == Y2 || this == Y1AndY2Lock

    /**
     * A locked pair maps to its first line, so Y1AndY2Lock gives Y1.
     */
    fun toCursorIndex(): CursorLineType = when (this) {
        Y1, Y1AndY2Lock -> CursorLineType.Y1
        Y2 -> CursorLineType.Y2
        X1, X1AndX2Lock -> CursorLineType.X1
        X2 -> CursorLineType.X2
    }

    fun toIndexByType(typeChoose: CursorTypeChoose): Int {
        return when (typeChoose) {
            CursorTypeChoose.XAxial -> {
                if (isX()) {
                    // Skips the three Y entries: X1 gives 0, X2 gives 1, X1AndX2Lock gives 2.
                    ordinal - 3
                } else 0
            }

            CursorTypeChoose.YAxial -> {
                if (isY()) {
                    // Y entries already sit at ordinals 0 to 2.
                    ordinal
                } else 0
            }

            CursorTypeChoose.XAndY -> ordinal
        }
    }
}
