/*
 * Seven ready-to-show cursor label strings, each empty unless set.
 */
package app.cursor2

data class NormalCursorInfo(
    val y1: String = "",
    val y2: String = "",
    val deltaY: String = "",
    val x1: String = "",
    val x2: String = "",
    val deltaX: String = "",
    val fractionOfDeltaX: String = ""
)
