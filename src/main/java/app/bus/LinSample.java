/*
 * Carries one LIN channel reading with its frames; value() returns the stored float field as it
 * is, without applying scale.
 */
package app.bus;

import com.brinodex.buspkg.LinFrame;

public class LinSample implements FloatSource {
  public int channel;
  public float value;
  public float scale;
  public int dataLength;
  public int frameCount;
  public LinFrame[] frames;

  @Override
  public float value() {
    return value;
  }

  public int getFrameCount() {
    return frameCount;
  }
}
