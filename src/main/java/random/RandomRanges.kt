/*
 * Range checks that throw IllegalArgumentException with one message format, plus helpers that take
 * the top bits of an Int and compute floor(log2).
 */
package random

internal object RandomRanges {

    fun checkRangeDouble(from: Double, until: Double) {
        // The negated test also rejects NaN bounds, because every comparison with NaN is false.
        if (!(until > from)) {
            val s = rangeEmptyMessage(from, until)
            throw IllegalArgumentException(s)
        }
    }

    fun checkRangeInt(from: Int, until: Int) {
        if (until <= from) {
            val s = rangeEmptyMessage(from, until)
            throw IllegalArgumentException(s)
        }
    }

    fun checkRangeLong(from: Long, until: Long) {
        if (until <= from) {
            val s = rangeEmptyMessage(from, until)
            throw IllegalArgumentException(s)
        }
    }

    fun rangeEmptyMessage(from: Any, until: Any): String =
        "Random range is empty: [$from, $until)."

    fun takeBits(rawBits: Int, bitCount: Int): Int {
        val bitCountAdjusted = 32 - bitCount
        // For bitCount 8, ushr 24 keeps the top 8 bits and the mask is -1; for bitCount 0, the JVM
        // reduces ushr 32 to a shift of 0, so the 0 mask is needed.
        val result = (rawBits ushr bitCountAdjusted) and ((-bitCount) shr 31) // Upper bitCount bits of rawBits; 0 when bitCount is 0
        return result
    }

    /**
     * Returns `floor(log2(until))`.
     */
    fun floorLog2(until: Int): Int {
        val diff = Int.SIZE_BITS - 1
        val numberOfLeadingZeros = until.countLeadingZeroBits()
        // For until 10 there are 28 leading zeros, giving 31 - 28 = 3; for until 0 the result is
        // -1.
        val result = diff - numberOfLeadingZeros
        return result
    }
}
