/*
 * Adapts the JDK's per-thread generator to AbstractJavaRandom, fetching
 * ThreadLocalRandom.current() on every call so that each calling thread uses its own generator.
 */
package random2

import random.AbstractJavaRandom
import java.util.Random
import java.util.concurrent.ThreadLocalRandom

class ThreadLocalRandomImpl : AbstractJavaRandom() {

    override val impl: Random get() = ThreadLocalRandom.current()

    override fun nextDouble(bound: Double): Double = ThreadLocalRandom.current().nextDouble(bound)

    /**
     * Bound is exclusive, and origin must be below bound or the JDK throws
     * IllegalArgumentException.
     */
    override fun nextInt(origin: Int, bound: Int): Int = ThreadLocalRandom.current().nextInt(origin, bound)

    override fun nextLong(bound: Long): Long = ThreadLocalRandom.current().nextLong(bound)

    override fun nextLong(origin: Long, bound: Long): Long = ThreadLocalRandom.current().nextLong(origin, bound)
}
