package signal;

/**
 * One complex FFT bin: real and imaginary part.
 */
public class SpectrumBuffer {
    public double re;
    public double im;
}
