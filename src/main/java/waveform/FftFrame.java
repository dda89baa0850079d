package waveform;

import java.nio.ShortBuffer;

/**
 * The samples of one channel in one frame (main, zoom or FFT).
 */
public class FftFrame {
    private final int channelIndex;
    private final ShortBuffer samples;

    public FftFrame(int channelIndex, ShortBuffer samples) {
        this.channelIndex = channelIndex;
        this.samples = samples;
    }

    public int getChannelIndex() {
        return channelIndex;
    }

    /**
     * A fresh view on every call, so readers never move each other's position.
     */
    public ShortBuffer getSamples() {
        return samples.duplicate();
    }
}
