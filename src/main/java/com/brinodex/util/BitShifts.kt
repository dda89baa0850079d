/*
 * Arithmetic shifts of 7, 8 or 9 bits; Short inputs are sign-extended to Int before shifting.
 */
package com.brinodex.util

object BitShifts {
fun shiftRight7Int(value: Int): Int = value shr 7
fun shiftRight7Short(value: Short): Int = value.toInt() shr 7
fun shiftRight9Short(value: Short): Int = value.toInt() shr 9
fun shiftRight8Short(value: Short): Int = value.toInt() shr 8

fun shiftLeft7Int(value: Int): Int = value shl 7
}
