package signal;

/**
 * Turns the first length / 2 bins left by SampleBinner into output values: magnitude / length, or
 * scale * 20 * log10 of it (dB).
 */
public class SpectrumOps {
    private static double magnitude(SpectrumBuffer b, int length) {
        return Math.hypot(b.re, b.im) / length;
    }

    public static void applyInverse(SpectrumBuffer[] pool, int[] output, int length) {
        for (int i = 0; i < length / 2 && i < output.length; i++)
            output[i] = (int) Math.round(magnitude(pool[i], length));
    }

    public static void applyScale(SpectrumBuffer[] pool, int[] output, int length, double[] scaled, double scale) {
        for (int i = 0; i < length / 2 && i < output.length; i++) {
            scaled[i] = 20 * Math.log10(Math.max(magnitude(pool[i], length), 1e-9));
            output[i] = (int) Math.round(scaled[i] * scale);
        }
    }
}
