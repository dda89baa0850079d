/*
 * Bins an integer sample array into a preallocated pool of SpectrumBuffer objects, then, depending
 * on the method, scales or inverts the binned data into output. Each method picks the pool by
 * input length. All calls share the same static pools and scale buffers, so each call overwrites
 * what the previous one left there.
 */
package dsp;

import signal.SampleBinner;
import signal.SpectrumBuffer;
import signal.SpectrumOps;

import com.brinodex.util.StopWatch;

import java.util.Arrays;

public class SpectrumTransform {

  /**
   * Sizes are fixed at class load: 0x400 buffers and 0x200 doubles for the small path, 0x2000
   * buffers and 0x1000 doubles for the large one.
   */
  private final static double[] scaledBufferSmall = new double[0x200];
  private final static double[] scaledBufferLarge = new double[0x1000];
  private final static SpectrumBuffer[] poolSmall = new SpectrumBuffer[0x400], poolLarge = new SpectrumBuffer[0x2000];
  static {
    Arrays.fill(scaledBufferSmall, 0D) ;
    Arrays.fill(scaledBufferLarge, 0D) ;

    for (int i = 0; i < poolSmall.length; i++)
      poolSmall[i] = new SpectrumBuffer() ;
    for (int i = 0; i < poolLarge.length; i++)
      poolLarge[i] = new SpectrumBuffer();
  }

  // Inputs longer than 1024 samples use the large pool and buffer.
  public final static void transformScaled(int[] buffer, int[] output, double scale) {
    // A length of exactly 1024 still takes the small path. With 1500 samples, SampleBinner fills
    // poolLarge and applyScale reads it, with scaledBufferLarge passed along.
    if (buffer.length > 1024) {
  	  StopWatch watch = new StopWatch();
	  watch.start();      	  
      SampleBinner.bin(buffer, 0, buffer.length, poolLarge) ;
  	  watch.stop();
  	  watch.start();      	  
      SpectrumOps.applyScale(poolLarge, output, buffer.length, scaledBufferLarge, scale) ;
  	  watch.stop();
    } else {
      SampleBinner.bin(buffer, 0, buffer.length, poolSmall) ;
      SpectrumOps.applyScale(poolSmall, output, buffer.length, scaledBufferSmall, scale) ;
    }
  }

  public final static void transformToPoolA(int[] input, int[] output) {
    if (input.length > 1024)
      SampleBinner.bin(input, 0, input.length, poolLarge) ;
    else 
      SampleBinner.bin(input, 0, input.length, poolSmall) ;
  }

  public final static void transformToPoolB(int[] input, int[] output) {
    if (input.length > 1024)
      SampleBinner.bin(input, 0, input.length, poolLarge) ;
    else
      SampleBinner.bin(input, 0, input.length, poolSmall) ;
  }
  
  public final static void transformInverse(int[] buffer, int[] output) {
    if (buffer.length > 1024) {
      SampleBinner.bin(buffer, 0, buffer.length, poolLarge) ;
      SpectrumOps.applyInverse(poolLarge, output, buffer.length) ;
    } else {
      SampleBinner.bin(buffer, 0, buffer.length, poolSmall) ;
      SpectrumOps.applyInverse(poolSmall, output, buffer.length) ;
    }
	
  }
	
}
