/*
 * Builds count samples of a sine wave with random noise, indexed from start.
 */
package app.wave;

import java.util.Arrays;

public class WaveGenerator {
  public static int[] generateSineWave(int amplitude, double period, int start, int count, int offset, int deviance) {
    int end = start + count;
    int[] result = new int[count];
    Arrays.fill(result, 0, count, 0);
    for (int i = start, j = 0; i < end; i++, j++) {
      // Each sample is offset + amplitude*sin(2πi/period) + deviance*[0,1), truncated toward zero;
      // for example, amplitude 100, period 4, i 1, offset 0 and deviance 0 give 100.
      result[j] = (int) (offset + (amplitude * Math.sin(2.0 * Math.PI * i / period) + deviance * Math.random()));
    }
    return result;
  }
}
