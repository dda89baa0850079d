package waveform;

/**
 * Settings the device was acquiring with when the package was taken.
 */
public class StopStatus {
    /** samples per microsecond */
    public int sampleRateCode;
    public short triggerSource;
    /** timebase scale index */
    public short timebase;
    public float horizontalOffset;
    public int triggerMode;
    public float triggerLevel;

    public double getSampleRate() {
        return sampleRateCode;
    }

    @Override
    public String toString() {
        return "StopStatus{sampleRate=" + sampleRateCode + ", triggerSource=" + triggerSource + ", timebase=" + timebase
                + ", horizontalOffset=" + horizontalOffset + ", triggerMode=" + triggerMode + ", triggerLevel=" + triggerLevel + '}';
    }
}
