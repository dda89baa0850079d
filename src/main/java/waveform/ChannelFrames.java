/*
 * Keeps one frame's sample buffers in three lists, one per view; each add wraps the buffer in an
 * FftFrame and appends it in call order.
 */
package waveform;

import java.nio.ShortBuffer;
import java.util.ArrayList;
import java.util.List;

/**
 * One frame of a waveform package: the main, zoom and FFT samples of each channel it carries.
 */
public class ChannelFrames {
    public final int index;
    /**
     * Repeated channels are not checked, so adding one twice keeps both entries.
     */
    private final List<FftFrame> mainChannels = new ArrayList<>();
    private final List<FftFrame> zoomChannels = new ArrayList<>();
    private final List<FftFrame> fftSamples = new ArrayList<>();

    public ChannelFrames(int index) {
        this.index = index;
    }

    public void addMainSamples(int channel, ShortBuffer samples) {
        mainChannels.add(new FftFrame(channel, samples));
    }

    public void addZoomSamples(int channel, ShortBuffer samples) {
        zoomChannels.add(new FftFrame(channel, samples));
    }

    public void addFftSamples(int channel, ShortBuffer samples) {
        fftSamples.add(new FftFrame(channel, samples));
    }

    /**
     * The live list, not a copy: callers see later additions and can change it.
     */
    public List<FftFrame> getMainChannels() {
        return mainChannels;
    }

    public List<FftFrame> getZoomChannels() {
        return zoomChannels;
    }

    public List<FftFrame> getFftSamples() {
        return fftSamples;
    }
}
