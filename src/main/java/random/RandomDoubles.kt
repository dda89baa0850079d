/*
 * Joins a high part shifted by 27 with a low part and divides by 2^53, so hi=1, lo=0 gives 2^-26.
 */
package random

/**
 * Maps 53 unique random bits to a Double.
 */
internal object RandomDoubles{
    fun makeDouble(rawBitsHiBits: Int, rawBitsLoBits: Int) : Double {
        val hiBits = rawBitsHiBits.toLong() shl 27
        val loBits = rawBitsLoBits.toLong()
        val mantissa = hiBits + loBits
        val result = mantissa.toDouble() / (1L shl 53).toDouble()
        return result
    }
}
