/*
 * Static facade: range forwards to RangeFactory.range, and each other method passes its arguments
 * unchanged to the MathBase method of the same name and returns that result. Behaviour such as
 * clamp bounds or how sequence treats endInclusive is therefore whatever MathBase defines.
 */
package app.math;

public final class MathUtils extends MathBase {

  public static Range<Double> range(double start, double end) {
    return RangeFactory.range(start, end);
  }

  public static int max(int left, int right) {
    return MathBase.max(left, right);
  }

  public static long maxLong(long left, long right) {
    return MathBase.maxLong(left, right);
  }

  public static int min(int left, int right) {
    return MathBase.min(left, right);
  }

  public static long minLong(long left, long right) {
    return MathBase.minLong(left, right);
  }

  public static int clamp(int value, int min, int max) {
    return MathBase.clamp(value, min, max);
  }

  public static int firstMatch(int start, IntMapper<Integer> predicate) {
    return MathBase.firstMatch(start, predicate);
  }

  public static Progression sequence(int start, int endInclusive) {
    return MathBase.sequence(start, endInclusive);
  }

  public static Progression skip(Progression progression, int step) {
    return MathBase.skip(progression, step);
  }

  public static IndexRange span(int start, int endInclusive) {
    return MathBase.span(start, endInclusive);
  }
}
