/*
 * A half-open interval from start to end, with end excluded, plus two marker subclasses; start 2
 * and length 3 contain indexes 2 to 4.
 */
package com.brinodex.util

sealed class Span(val start: Int, val length: Int) {
    class FirstSpan(start: Int, length: Int) : Span(start, length)
    class SecondSpan(start: Int, length: Int) : Span(start, length)

    val end: Int get() = start + length
    operator fun contains(index: Int) = start <= index && index < end
    override fun toString() = "(start: $start, length: $length)"
}
