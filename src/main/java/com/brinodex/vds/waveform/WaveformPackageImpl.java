/*
 * Turns a parsed WaveformPackageInfo into per-channel display data. getMainFrame and getZoomFrame
 * pick a frame's sample block and the matching ChannelDetail, compute a horizontal sample offset
 * from the stop-time status and the current config timebases, and pass everything to
 * createChannelData. That method walks the samples in screen coordinates and keeps those inside
 * the screen range. It records x positions and clamped, shifted values in a shared scratch buffer,
 * then copies them into a new WaveformChannelData, which the config may adjust before it is
 * returned.
 */
package com.brinodex.vds.waveform;

import waveform.ChannelDetail;
import waveform.FftFrame;
import waveform.ChannelFrames;
import waveform.SampleBuffer;
import waveform.ScopeConfig;
import waveform.ScreenRange;

import java.nio.ShortBuffer;
import java.util.Arrays;

/**
 * Convert the WaveformPackageInfo which parsed into what could be displayed directly.
 */
public class WaveformPackageImpl implements IWaveformPackage {
    /**
     * Scratch space of 50000 positions and values reused by every createChannelData call; results
     * are copied out with Arrays.copyOf, so returned data does not share it.
     */
    final SampleBuffer sampleBuffer;
    private WaveformPackageInfo packageInfo;
    private ScopeConfig config;
    // upper bound for raw sample values
    private int maxValue;

    public WaveformPackageImpl(WaveformPackageInfo protocolPackage, ScopeConfig config) {
        this.packageInfo = protocolPackage;
        this.config = config;
        this.maxValue = config.getMaxSampleValue();

        protocolPackage.getSampleCount();
        int dataSize = 50000;

        sampleBuffer = new SampleBuffer(new int[dataSize], new int[dataSize], dataSize);
    }

    private WaveformChannelData createChannelData(FftFrame fftFrame, ChannelDetail frame, int sampleCount, int rangeOffset, ScreenRange screenRange) {
        int rangeStart = screenRange.start;
        int rangeEnd = screenRange.end;

        int positionOffset = rangeOffset - rangeStart;

        // Screen units advanced per sample: a 0..999 range with 500 samples gives 2.0, and equal
        // counts give exactly 1.
        int rangeLength = rangeEnd + 1 - rangeStart;
        double samplePosition = rangeLength == sampleCount ? 1 : (double) rangeLength
                / sampleCount;

        ShortBuffer buffer = fftFrame.getSamples();
        ShortBuffer buffer2 = fftFrame.getSamples();

        int dataRangeOffset = config.toScreenPosition(frame.channelOffset);

        double absoluteStartPosition = rangeStart;

        int shownSampleStart = (int) absoluteStartPosition;

        // In roll mode, samples before rangeStart + positionOffset are skipped; with rangeStart 0,
        // rangeOffset 100 and a step of 2.0, the first loop discards 50 samples. In normal mode
        // the loop stops at once, because the start already equals shownSampleStart.
        if (packageInfo.frameUpdateMode == FrameUpdateMode.Roll) {
            shownSampleStart += positionOffset;
        }

        while (buffer2.hasRemaining()) {
            if (absoluteStartPosition >= shownSampleStart) {
                break;
            } else {
                buffer2.get();
            }

            absoluteStartPosition += samplePosition;
        }

        ScreenRange actualScreenRange = new ScreenRange();

        actualScreenRange.start = (int) absoluteStartPosition;

        int sampleCount2 = 0;
        // The channel offset is converted to screen units and shifted left by 7 to sit on the same
        // scale as the raw 16-bit samples before it is subtracted.
        int zoomRangeStart = dataRangeOffset << 7;

        // Marks the first kept sample so the raw copy below starts where the positions and values
        // do.
        buffer.position(buffer2.position());

        while (buffer2.hasRemaining()) {
            short data = buffer2.get();

            sampleBuffer.positions[sampleCount2] = (int) absoluteStartPosition;
            sampleBuffer.values[sampleCount2] = clampValue(data) - zoomRangeStart;

            sampleCount2++;
            absoluteStartPosition += samplePosition;

            // Stops once the next x position would pass rangeEnd; if the skip loop consumed every
            // sample, the count stays 0 and all arrays are empty.
            if (absoluteStartPosition >= rangeEnd + 1) {
                break;
            }
        }

        actualScreenRange.end = (int) absoluteStartPosition;
        sampleBuffer.count = sampleCount2;

        buffer.limit(buffer2.position());

        short[] array = new short[sampleBuffer.count];

        // array holds the raw, unclamped samples, while yPositions holds the clamped values minus
        // the shifted offset.
        System.arraycopy(buffer.array(), buffer.position(), array, 0, array.length);

        double factor = config.getScaleFactor(frame.channelIndex, frame.channelFlag);
        int offset = config.toScreenPosition(frame.channelLevel - frame.channelOffset);

        int[] xPositions = Arrays.copyOf(sampleBuffer.positions, array.length);
        int[] yPositions = Arrays.copyOf(sampleBuffer.values, array.length);

        WaveformChannelData protocolChannel = new WaveformChannelData(true, fftFrame.getChannelIndex(), dataRangeOffset, config.toScreenPosition(frame.channelLevel), frame.channelIndex, actualScreenRange, xPositions, yPositions, array, new WaveformChannelData.ScaleParams(factor, offset));
        return protocolChannel;
    }

    private int clampValue(int value) {
        if (value > maxValue) {
            return maxValue;
        } else if (value < -maxValue) {
            return -maxValue;
        }
        return value;
    }

    @Override
    public WaveformPackageInfo getPackageInfo() {
        return packageInfo;
    }

    @Override
    public int getZoomChannelCount() {
        return packageInfo.getZoomChannelCount();
    }

    @Override
    public int getChannelCount() {
        return packageInfo.getChannelCount();
    }

    @Override
    public boolean isStopped() {
        // Only Stop and Ready count as stopped; Trigd, Auto, Scan and Error do not.
        RuntimeStatus status = packageInfo.runtimeStatus;

        //Trigd, Stop, Ready, Scan, Auto, Error
        return status == RuntimeStatus.Stop || status == RuntimeStatus.Ready;
    }

    @Override
    public WaveformChannelData getZoomFrame(int num_of_frame, int channel_index) {
        ChannelFrames channelFrames = packageInfo.getFrameSamples().get(num_of_frame);
        FftFrame fftFrame = channelFrames.getZoomChannels().get(channel_index);
        // The ChannelDetail is chosen by the block's own channel number, not by channel_index, so
        // a position within the frame and a channel number can differ.
        ChannelDetail frame = packageInfo.getFrames().get(fftFrame.getChannelIndex());

        int zoomOffset = computeZoomOffset();

        WaveformChannelData channelData = this.createChannelData(fftFrame, frame, packageInfo.zoomSampleCount, zoomOffset, packageInfo.getZoomScreenRange());

        return config.adjustChannelData(channelData);
    }

    @Override
    public WaveformChannelData getMainFrame(int num_of_frame, int channel_index) {
        ChannelFrames channelFrames = packageInfo.getFrameSamples().get(num_of_frame);

        FftFrame fftFrame = channelFrames.getMainChannels().get(channel_index);

        ChannelDetail frame = packageInfo.getFrames().get(fftFrame.getChannelIndex());

        int rangeOffset = computeMainOffset();

        WaveformChannelData protocolChannel = this.createChannelData(fftFrame, frame, packageInfo.sampleCount, rangeOffset, packageInfo.getMainScreenRange());

        return config.adjustChannelData(protocolChannel);
    }

    @Override
    public int getFrameCount() {
        return packageInfo.getFrameCount();
    }

    public int computeMainOffset() {
        double calcRate = config.getTimebaseValue(config.getMainTimebase());

        double base = config.getTimebaseValue(packageInfo.statusBeforeStop.timebase);

        double r_aq = packageInfo.statusBeforeStop.getSampleRate();
        r_aq *= 1e6;

        // Example: both timebases at 1e-3 give dict 1e-5 and width 0.01. With zero horizontal
        // offsets, offsetV is 0.01, so 0.01/1e-5 + 0.5 truncates to 1000, and a rollSampleDepth of
        // 0 leaves 1000.
        double dict = (calcRate) / 100;
        double width = calcRate * 5 + base * 5;

        double offsetV = width + (packageInfo.statusBeforeStop.horizontalOffset
                - config.getMainHorizontalOffset().longValue() * dict);


        int algon = (int) ((offsetV) / dict + 0.5)
                - (int) (packageInfo.rollSampleDepth / r_aq / dict);
        return algon;
    }

    public int computeZoomOffset() {
        double rate = config.getTimebaseValue(config.getZoomTimebase());
        double base = config.getTimebaseValue(packageInfo.statusBeforeStop.timebase);

        double mainRate = config.getTimebaseValue(config.getMainTimebase());

        double sa = packageInfo.statusBeforeStop.getSampleRate();
        sa *= 1e6;

        double dict = (rate) / 100;

        // Same steps as computeMainOffset, but measured in zoom-timebase units, with both the main
        // offset (in units of mainRate/100) and the zoom offset subtracted.
        double offsetZ = rate * 5 + base * 5
                + (packageInfo.statusBeforeStop.horizontalOffset
                - config.getMainHorizontalOffset().longValue() * (mainRate / 100)
                - config.getZoomHorizontalOffset().longValue() * dict);

        int algon = (int) (offsetZ / dict + 0.5) - (int) (packageInfo.rollSampleDepth / sa / dict);
        return algon;
    }
}
