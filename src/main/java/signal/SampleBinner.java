package signal;

/**
 * Radix-2 FFT: loads length samples (a power of two) from data[offset] into pool in bit-reversed
 * order and transforms them in place.
 */
public class SampleBinner {
    public static void bin(int[] data, int offset, int length, SpectrumBuffer[] pool) {
        int bits = Integer.numberOfTrailingZeros(length);
        for (int i = 0; i < length; i++) {
            SpectrumBuffer b = pool[Integer.reverse(i) >>> (32 - bits)];
            b.re = data[offset + i];
            b.im = 0;
        }
        for (int half = 1; half < length; half <<= 1) {
            double step = -Math.PI / half;
            for (int k = 0; k < half; k++) {
                double wr = Math.cos(step * k), wi = Math.sin(step * k);
                for (int i = k; i < length; i += half << 1) {
                    SpectrumBuffer a = pool[i], c = pool[i + half];
                    double tr = c.re * wr - c.im * wi, ti = c.re * wi + c.im * wr;
                    c.re = a.re - tr;
                    c.im = a.im - ti;
                    a.re += tr;
                    a.im += ti;
                }
            }
        }
    }
}
