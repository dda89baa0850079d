/*
 * Supplies a single float reading; CanSample and LinSample implement it.
 */
package app.bus;

public interface FloatSource {
  float value();
}
