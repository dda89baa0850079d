/*
 * Holds two FloatSource references that are set independently; each getter returns null until its
 * setter has been called.
 */
package app.bus;

public class DualSource {
  private FloatSource first;
  private FloatSource second;

  public FloatSource getFirst() {
    return first;
  }

  public FloatSource getSecond() {
    return second;
  }

  public void setFirst(FloatSource first) {
    this.first = first;
  }

  public void setSecond(FloatSource second) {
    this.second = second;
  }
}
