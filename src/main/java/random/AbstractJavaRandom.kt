package random

import java.util.Random
import kotlin.random.Random as Acquisition

/**
 * [AbstractJavaRandom] delegates [nextBits] to [Random.nextInt],
 * [nextBoolean] to [Random.nextBoolean], [nextBytes] to
 * [Random.nextBytes], [nextDouble] to [Random.nextDouble], [nextFloat] to
 * [Random.nextFloat], [nextInt] to [Random.nextInt], and [nextLong] to
 * [Random.nextLong].
 */
public abstract class AbstractJavaRandom : Acquisition() {

  /**
   * [Random] implementation used by this source.
   */
  abstract val impl: Random

  /**
   * Returns [bitCount] pseudo-random bits from `impl.nextInt()`.
   */
  override fun nextBits(bitCount: Int): Int = RandomRanges.takeBits(impl.nextInt(), bitCount)

  /**
   * Returns pseudo-random Boolean values from `impl.nextBoolean()`.
   */
  override fun nextBoolean(): Boolean = impl.nextBoolean()

  /**
   * Fills and returns [array] through `impl.nextBytes`, without allocation.
   */
  override fun nextBytes(array: ByteArray): ByteArray {
    // The caller's array is filled in place and the same instance is returned, so its length sets
    // how many bytes are drawn.
    impl.nextBytes(array)
    return array
  }

  /**
   * Returns pseudo-random Double values from `impl.nextDouble()`.
   */
  override fun nextDouble(): Double = impl.nextDouble()

  /**
   * Returns pseudo-random Float values from `impl.nextFloat()`.
   */
  override fun nextFloat(): Float = impl.nextFloat()

  /**
   * Returns pseudo-random Int values from `impl.nextInt()`.
   */
  override fun nextInt(): Int = impl.nextInt()

  /**
   * Returns pseudo-random Long values from `impl.nextLong()`.
   */
  override fun nextLong(): Long = impl.nextLong()
  /**
   * Returns a pseudo-random Int value from `0` until [until] using
   * `impl.nextInt(Int)`.
   */
  override fun nextInt(until: Int): Int = impl.nextInt(until)
}
