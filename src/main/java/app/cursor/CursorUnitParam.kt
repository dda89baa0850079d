/*
 * Holds a cursor span as a start and a length, and derives end as start plus diffLength once at
 * construction. Equality, hash and text form use only start and diffLength, so end never affects
 * comparison.
 */
package app.cursor

import kotlinx.serialization.Serializable

/**
 * @param start 光标起始点数
 * @param diffLength 长度
 *
 * */
@Serializable
class CursorUnitParam(
    private val start: Int,
    private val diffLength: Int
) {
    private val end: Int = start + diffLength

    companion object {}


    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is CursorUnitParam) return false

        if (start != other.start) return false
        if (diffLength != other.diffLength) return false

        return true
    }

    override fun hashCode(): Int {
        var result = start
        result = 31 * result + diffLength
        return result
    }

    override fun toString(): String {
        return "CursorUnitParam(start=$start, diffLength=$diffLength)"
    }


}
