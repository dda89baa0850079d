/*
 * Carries one CAN channel reading with its frames; value() returns rawValue widened to float,
 * without applying scale.
 */
package app.bus;

import com.brinodex.buspkg.CanFrame;

public class CanSample implements FloatSource {
  public int channel;
  public int rawValue;
  public float scale;
  public int dataLength;
  public int frameCount;
  public CanFrame[] frames;

  @Override
  public float value() {
    return rawValue;
  }

  public int getFrameCount() {
    return frameCount;
  }
}
