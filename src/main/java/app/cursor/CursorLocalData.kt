/*
 * Holds the positions of two x cursor lines and two y cursor lines as an immutable, serializable
 * value. moveLine returns a copy with one line moved; with withFollow set, its partner on the same
 * axis shifts by the same amount, so the gap between the pair is kept.
 */
package app.cursor

import com.brinodex.cursor.CursorLineType
import kotlinx.serialization.Serializable

@Serializable
data class CursorLocalData(
    val x1: Int = 200,
    val x2: Int = -200,
    val y1: Int = 50,
    val y2: Int = -50,
) {
    companion object {}

    fun moveLine(
        type: CursorLineType,
        pos: Int,
        withFollow: Boolean,
    ): CursorLocalData =
        when (type) {
            CursorLineType.X1 ->
                if (withFollow) {
                    // Example: x1=200, x2=-200 and pos=250 give followDiff=50, so the result is
                    // x1=250 and x2=-150, and the spacing of 400 is unchanged.
                    val followDiff = pos - x1
                    copy(x1 = pos, x2 = x2 + followDiff)
                } else {
                    copy(x1 = pos)
                }

            CursorLineType.X2 ->
                if (withFollow) {
                    val followDiff = pos - x2
                    copy(x1 = x1 + followDiff, x2 = pos)
                } else {
                    copy(x2 = pos)
                }

            CursorLineType.Y1 ->
                if (withFollow) {
                    val followDiff = pos - y1
                    copy(y1 = pos, y2 = y2 + followDiff)
                } else {
                    copy(y1 = pos)
                }

            CursorLineType.Y2 ->
                if (withFollow) {
                    val followDiff = pos - y2
                    copy(y1 = y1 + followDiff, y2 = pos)
                } else {
                    copy(y2 = pos)
                }
        }
}
