/*
 * An immutable value-and-count pair whose equality and hash use both fields; occurrences is an
 * alias of count.
 */
package com.brinodex.measure.algo.vertical

class ValueCount(
    val value :Int,
    val count: Int
) {
    val occurrences: Int get() = count

    override fun toString(): String {
        return "ValueCount(value=$value, count=$count)"
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ValueCount) return false

        if (value != other.value) return false
        if (count != other.count) return false

        return true
    }

    override fun hashCode(): Int {
        var result = value
        // The usual 31-multiplier combination, consistent with equals.
        result = 31 * result + count
        return result
    }


}
