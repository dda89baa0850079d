/*
 * Holds two indices; delay is to minus from, so from 10, to 25 gives 15.
 */
package app.measure

class DelayPair(from: Int, to: Int) {
    private val from: Int = from
    private val to: Int = to

    val delay: Int = to - from

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DelayPair) return false
        if (from != other.from) return false
        return to == other.to
    }

    override fun hashCode(): Int {
        // Hash of from 1, to 2 is 1*31+2 = 33.
        return from * 31 + to
    }

    override fun toString(): String {
        return "DelayPair(from=$from, to=$to)"
    }
}
