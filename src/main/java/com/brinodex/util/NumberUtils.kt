/*
 * Numeric helpers: scaling by powers of 1000, time conversions, clamping, symmetric ranges and
 * text previews of NIO buffers. The buffer helpers copy the buffer with duplicate() so that the
 * caller's position and limit stay as they were, cap the copy at length elements from the current
 * position, and pass it to BufferUtil.
 */
package com.brinodex.util

import java.nio.ByteBuffer
import java.nio.FloatBuffer
import java.nio.IntBuffer
import java.nio.ShortBuffer
import kotlin.math.abs

object NumberUtils {
fun identity(x: Double) = x
/**
 * These calls chain, each dividing by 1000 once more, so scaleDownTera(5e12) gives 5.0.
 */
fun scaleDownKilo(x: Double) = identity(x) / 1000
fun scaleDownMega(x: Double) = scaleDownKilo(x) / 1000
fun scaleDownGiga(x: Double) = scaleDownMega(x) / 1000
fun scaleDownTera(x: Double) = scaleDownGiga(x) / 1000

/**
 * Long multiplication wraps silently on overflow; for example, secondsToPicos exceeds the Long
 * range above about 9.2 million seconds.
 */
fun millisToNanos(v: Long) = v * 1_000_000
fun secondsToNanos(v: Long) = v * 1_000_000_000
fun secondsToPicos(v: Long) = v * 1_000_000_000_000
/**
 * The Long literal makes the product Long, so large Int inputs do not overflow Int.
 */
fun secondsToNanosInt(v: Int): Long = v * 1_000_000_000L

fun millisToNanosInt(v: Int): Long = v * 1_000_000L
fun secondsToMillis(v: Long) = v * 1_000

fun scaleByMillion(v: Double): Double = v * 1_000_000
fun sleepMillis(v:Long) = Thread.sleep(v)

fun <A,B> pairOf(a: A, b: B):Pair<A,B>{
    return Pair(a,b)
}


fun <T : Comparable<T>> clamp(value: T, min: T, max: T): T {
    // Expects min <= max; because max is tested first, reversed bounds map high values to max and
    // low values to min.
    return if (value > max) {
        max
    } else if (value < min) {
        min
    } else {
        value
    }
}

fun clampInt(value: Int, min: Int, max: Int): Int {
    return if (value > max) {
        max
    } else if (value < min) {
        min
    } else {
        value
    }
}

fun clampLong(value: Long, min: Long, max: Long): Long {
    return if (value > max) {
        max
    } else if (value < min) {
        min
    } else {
        value
    }
}

fun <T : Comparable<T>> clampToRange(value: T, range: ClosedRange<T>): T {
    return clamp(value, range.start, range.endInclusive)
}

/**
 * Accepts bounds in either order by swapping them: range 10..0 with value 15 gives 10.
 */
fun <T : Comparable<T>> clampToOrderedRange(range: ClosedRange<T>, value: T): T {
    return if (range.start <= range.endInclusive) clamp(value, range.start, range.endInclusive)
    else clamp(value, range.endInclusive, range.start)
}

fun Double.symmetricDoubleRange(): ClosedFloatingPointRange<Double> {
    val x = abs(this)
    return -x..x
}

fun Int.symmetricIntRange(): IntRange {
    // abs(Int.MIN_VALUE) stays negative, so that input yields the one-element range
    // MIN_VALUE..MIN_VALUE.
    val x = abs(this)
    return -x..x
}

fun Long.symmetricLongRange(): LongRange {
    val x = abs(this)
    return -x..x


}

fun shortBufferToIntArray(buffer: ShortBuffer): IntArray {
    // Reading from the duplicate leaves the caller's position alone; each remaining short is
    // sign-extended into the array.
    val source = buffer.duplicate()
    val ret = IntArray(source.remaining())
    repeat(source.remaining()) {
        ret[it] = source.get().toInt()
    }
    return ret
}

fun truncateToFivePlaces(input: Double): Float {
    // Truncates toward zero: 1.234567 gives about 1.23456; because toInt saturates, inputs beyond
    // about ±21474.8 clip to the Int bounds.
    return ((input * 100000).toInt()) / 100000.0F
}

fun <K, V> findKeyByValue(map: Map<K, V>, value: V): K? {
    // Linear scan that returns the first key, in the map's iteration order, whose value equals the
    // given one, or null if none does.
    for ((k, v) in map) {
        if (value == v) {
            return k
        }
    }
    return null
}

fun StringBuilder.appendIndent():StringBuilder{
    this.append("    ")
    return this
}

fun intBufferToString(buffer: IntBuffer, length:Int):String{
    val src = buffer.duplicate()
    val limit = buffer.position() + length
    // The limit is only ever lowered, so a length past the end just shows everything that remains.
    if (limit < src.limit()) {
        src.limit(limit)
    }
    return BufferUtil.intBufferToString(src)
}

fun floatBufferToString(buffer: FloatBuffer, length:Int):String{
    val src = buffer.duplicate()
    val limit = buffer.position() + length
    if (limit < src.limit()) {
        src.limit(limit)
    }
    return BufferUtil.floatBufferToString(src)
}

/**
 * Shows at most 50 bytes from the current position by default.
 */
fun ByteBuffer.bufferToAscii(length:Int=50):String{
    val src = this.duplicate()
    val limit = this.position()+length
    if (limit < src.limit()) {
        src.limit(limit)
    }

    return BufferUtil.toByteString(src)
}
}
