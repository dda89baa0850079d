/*
 * Mutable container for one decoded waveform package. WaveformPackageParser writes the public
 * header fields directly, calls setFrameCount and then createFrame for each frame, and fills the
 * four per-channel ChannelDetail entries through forEachChannel. WaveformPackageImpl later reads
 * these values to lay out each channel on screen.
 */
package com.brinodex.vds.waveform;

import waveform.ChannelDetail;
import waveform.ChannelFrames;
import waveform.ScreenRange;
import waveform.StopStatus;
import r2.ErrorCallback;

import java.util.ArrayList;
import java.util.List;

public class WaveformPackageInfo {
    public ScreenRange mainScreenRange = new ScreenRange();
    /**
     * runtime status of the device
     */
    public IWaveformPackage.RuntimeStatus runtimeStatus;
    /**
     * vertical resolution
     */
    public short verticalResolution;
    /**
     * number of channels
     */
    public short channelCount;
    /**
     * number of samples
     */
    public int sampleCount;
    /**
     * number of frames
     */
    private short frameCount;
    /**
     * count of channel of fft
     */
    public short fftChannelCount;
    /**
     * number of fft samples
     */
    public int fftSampleCount;
    public IWaveformPackage.SamplesDrawMode samplesDrawMode;
    public IWaveformPackage.SamplesDrawMode zoomSamplesDrawMode;
    public IWaveformPackage.FrameUpdateMode frameUpdateMode;
    public IWaveformPackage.FrameUpdateMode zoomFrameUpdateMode;
    /**
     * number of roll samples in deep mode
     */
    public int rollSampleDepth;
    public ScreenRange zoomScreenRange = new ScreenRange();
    public StopStatus statusBeforeStop = new StopStatus();
    /**
     * count of channel in areas of zoomed screen
     */
    public short zoomChannelCount;
    /**
     * count of samples in areas of zoomed screen
     */
    public int zoomSampleCount;
    /**
     * Null until setFrameCount runs, so callers of createFrame and getFrameSamples need that call
     * first; transient keeps it out of Java serialization.
     */
    private transient List<ChannelFrames> frameSamples;

    /**
     * Always starts with four ChannelDetail entries numbered 0 to 3 in list order; the parser
     * relies on that order, reading one value per channel for each field.
     */
    private List<ChannelDetail> frames = new ArrayList<>();

    public WaveformPackageInfo() {
        for (int a = 0; a < 4; a++) {
            frames.add(new ChannelDetail(a));
        }
    }

    public ChannelFrames createFrame(int index) {
        ChannelFrames frame = new ChannelFrames(index);
        // Frames are appended, so the list index equals the index passed in only when createFrame
        // is called with 0, 1, 2 and so on in order.
        frameSamples.add(frame);

        return frame;
    }

    public void forEachChannel(ErrorCallback<ChannelDetail> callback) {
        for (ChannelDetail frame : frames) {
            // Runs the callback on the four channel entries in order; the parser's lambdas each
            // consume buffer bytes, so this order is the byte order of those fields.
            callback.accept(frame);
        }
    }

    public List<ChannelDetail> getFrames() {
        return frames;
    }

    public short getChannelCount() {
        return channelCount;
    }

    public short getFftChannelCount() {
        return fftChannelCount;
    }

    public short getZoomChannelCount() {
        return zoomChannelCount;
    }

    public short getFrameCount() {
        return frameCount;
    }

    public int getSampleCount() {
        return sampleCount;
    }

    public int getFftSampleCount() {
        return fftSampleCount;
    }

    public int getZoomSampleCount() {
        return zoomSampleCount;
    }

    public List<ChannelFrames> getFrameSamples() {
        return frameSamples;
    }

    public ScreenRange getMainScreenRange() {
        return mainScreenRange;
    }

    public ScreenRange getZoomScreenRange() {
        return zoomScreenRange;
    }

    public boolean isHeaderOnly() {
        // A negative channel count marks a package that carries only the first header fields; the
        // parser stops there unless asked to read the rest.
        return channelCount < 0;
    }

    public void setFrameCount(short frameCount) {
        this.frameCount = frameCount;
        // Replaces any earlier frame list, dropping frames already created; the count is only a
        // capacity hint, and a negative short makes ArrayList throw.
        this.frameSamples = new ArrayList<>(frameCount);
    }

    @Override
    public String toString() {
        // Lists header fields only; the sample lists and channel details are left out.
        return "ProtocolPackage{" +
                "status_of_runtime=" + runtimeStatus +
                ", vertical_resolution=" + verticalResolution +
                ", count_of_channels=" + channelCount +
                ", count_of_samples=" + sampleCount +
                ", count_of_channels_zoom=" + zoomChannelCount +
                ", count_of_samples_zoom=" + zoomSampleCount +
                ", count_of_frames=" + frameCount +
                ", count_of_channels_fft=" + fftChannelCount +
                ", count_of_samples_fft=" + fftSampleCount +
                ", mode_of_samples_draw=" + samplesDrawMode +
                ", mode_of_samples_draw_zoom=" + zoomSamplesDrawMode +
                ", mode_of_frame_update=" + frameUpdateMode +
                ", mode_of_frame_update_zoom=" + zoomFrameUpdateMode +
                ", count_of_roll_samples_in_deep=" + rollSampleDepth +
                ", main_screen_range=" + mainScreenRange +
                ", zoom_screen_range=" + zoomScreenRange +
                ", status_before_stop=" + statusBeforeStop +
                '}';
    }
}
