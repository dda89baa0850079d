/*
 * Decodes a little-endian waveform package into a WaveformPackageInfo in three stages. It first
 * reads header values, partly in sequence and partly at fixed absolute offsets. It then reads the
 * main and zoom sample blocks of each frame, starting where the header's declared size ends, and
 * finally one FFT block that it attaches to the first frame. parseWithOptions with resolvePartInfo
 * true stops after the header; false reads everything, or returns early for header-only packages.
 * Every value moves the shared buffer position, so the read order must match the byte layout
 * exactly.
 */
package com.brinodex.vds.waveform;

import waveform.ChannelDetail;
import waveform.ChannelFrames;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

/**
 * Decodes the bytes of a waveform package.
 */
public class WaveformPackageParser {
    public static final WaveformPackageInfo parse(ByteBuffer buffer) throws Exception {
        return parseWithOptions(buffer, false);
    }

    public static final WaveformPackageInfo parseWithOptions(ByteBuffer buffer, boolean resolvePartInfo) throws Exception {
        WaveformPackageInfo protocolPackage = new WaveformPackageInfo();

        buffer.order(ByteOrder.LITTLE_ENDIAN);

        buffer.position(0);

        //skip 10 byte header
        byte[] skipHeader = new byte[10];
        buffer.get(skipHeader);

        // The length after this size field marks where sample data starts; for example, a size of
        // 1012 puts headerEnd at 12 + 1012 = 1024.
        short skipSize = buffer.getShort();
        int headerEnd = buffer.position() + skipSize;


        protocolPackage.runtimeStatus = enumAt(IWaveformPackage.RuntimeStatus.values(), buffer.getShort());
        protocolPackage.verticalResolution = buffer.getShort();
        protocolPackage.channelCount = buffer.getShort();

        // A header-only package ends here unless the caller asked for the part info, in which case
        // reading continues past the channel count.
        if (protocolPackage.isHeaderOnly() && resolvePartInfo == false) {
            return protocolPackage;
        }

        protocolPackage.sampleCount = buffer.getInt();
        // setFrameCount also creates the frame list that createFrame appends to below.
        protocolPackage.setFrameCount(buffer.getShort());
        protocolPackage.fftChannelCount = buffer.getShort();
        protocolPackage.fftSampleCount = buffer.getInt();
        protocolPackage.samplesDrawMode = IWaveformPackage.SamplesDrawMode.get(buffer.getShort());
        protocolPackage.frameUpdateMode = enumAt(IWaveformPackage.FrameUpdateMode.values(), buffer.getShort());
        protocolPackage.rollSampleDepth = buffer.getInt();
        // Each forEachChannel call reads one value for all four channels before moving to the next
        // field, so the four frame starts occupy 16 bytes, followed by the four ends.
        protocolPackage.forEachChannel(frame -> readFrameStart(buffer, frame));
        protocolPackage.forEachChannel(frame -> readFrameEnd(buffer, frame));

        // skip remain two bytes
        buffer.getShort();
        protocolPackage.forEachChannel(frame -> readFrameCounterA(buffer, frame));
        protocolPackage.forEachChannel(frame -> readFrameCounterB(buffer, frame));
        protocolPackage.forEachChannel(frame -> readFrameCounterC(buffer, frame));

        //skip 2 bytes
        buffer.getShort();

        protocolPackage.statusBeforeStop.sampleRateCode = buffer.getInt();
        protocolPackage.zoomChannelCount = buffer.getShort();
        protocolPackage.zoomSampleCount = buffer.getInt();
        protocolPackage.zoomSamplesDrawMode = IWaveformPackage.SamplesDrawMode.get(buffer.getShort());

        // From here fields are read at absolute positions, so the sequential position reached
        // above does not matter.
        buffer.position(256);
        //skip 4bytes
        buffer.getInt();
        protocolPackage.forEachChannel(frame -> readChannelIndex(buffer, frame));
        protocolPackage.forEachChannel(frame -> readChannelOffset(buffer, frame));

        protocolPackage.statusBeforeStop.triggerSource = buffer.getShort();

        buffer.position(294);
        protocolPackage.statusBeforeStop.timebase = buffer.getShort();
        buffer.position(296);
        protocolPackage.statusBeforeStop.horizontalOffset = buffer.getFloat();


        buffer.position(304);
        protocolPackage.statusBeforeStop.triggerMode = buffer.getInt();

        buffer.position(316);
        protocolPackage.statusBeforeStop.triggerLevel = readSafeFloat(buffer);


        buffer.position(524);
        protocolPackage.getMainScreenRange().start = buffer.getInt();
        protocolPackage.getMainScreenRange().end = buffer.getInt();

        buffer.position(604);
        protocolPackage.getZoomScreenRange().start = buffer.getInt();
        protocolPackage.getZoomScreenRange().end = buffer.getInt();

        buffer.position(768);
        protocolPackage.forEachChannel(frame -> readChannelFlag(buffer, frame));
        protocolPackage.forEachChannel(frame -> readChannelLevel(buffer, frame));

        if (resolvePartInfo) {
            return protocolPackage;
        }

        // Sample blocks start at headerEnd, however far the header reads went.
        buffer.position(headerEnd);

        // Each frame holds its main blocks followed by its zoom blocks, one block per channel.
        for (int frameOffset = 0; frameOffset < protocolPackage.getFrameCount(); frameOffset++) {
            ChannelFrames frameInfo = protocolPackage.createFrame(frameOffset);

            readChannelSamples(buffer, frameInfo, protocolPackage.getSampleCount(), protocolPackage.getChannelCount(), IWaveformPackage.FrameDataType.DataMain);

            readChannelSamples(buffer, frameInfo, protocolPackage.getZoomSampleCount(), protocolPackage.getZoomChannelCount(), IWaveformPackage.FrameDataType.DataZoom);
        }

        //skip 4 bytes
        buffer.getInt();
        // The FFT blocks are stored in frame 0, so a package with a frame count of 0 makes get(0)
        // throw IndexOutOfBoundsException.
        readChannelSamples(buffer, protocolPackage.getFrameSamples().get(0), protocolPackage.getFftSampleCount(), protocolPackage.getFftChannelCount(), IWaveformPackage.FrameDataType.DataFFT);

        buffer.get(10);

        return protocolPackage;
    }

    private static void readChannelSamples(ByteBuffer buffer, ChannelFrames channelFrames, int count, int channelOffset, IWaveformPackage.FrameDataType dataType) {
        // channelOffset is the number of blocks to read. Each block is a short channel number in
        // 0..3 followed by count samples, and is routed by dataType.
        for (int offset = 0; offset < channelOffset; offset++) {
            short channelIndex = buffer.getShort();

            if (!isValidChannel(channelIndex)) {
                throw new IllegalArgumentException("Channel number could not be " + channelIndex);
            }

            ShortBuffer shorts = readShortSamples(buffer, count);

            if (dataType == IWaveformPackage.FrameDataType.DataMain) {
                channelFrames.addMainSamples(channelIndex, shorts);
            } else if (dataType == IWaveformPackage.FrameDataType.DataZoom) {
                channelFrames.addZoomSamples(channelIndex, shorts);
            } else {
                channelFrames.addFftSamples(channelIndex, shorts);
            }
        }
    }

    private static <E extends Enum<E>> E enumAt(E[] values, short ordinal) {
        if (ordinal < 0 || ordinal >= values.length) {
            throw new IllegalArgumentException("Unknown mode value " + ordinal);
        }
        return values[ordinal];
    }

    private static float readSafeFloat(ByteBuffer buffer) {
        float num = buffer.getFloat();
        // NaN is printed to standard error and replaced by 0 so it does not spread into later
        // scale and offset arithmetic; the float widens to double for the test.
        if (Double.isNaN(num)) {
            System.err.println(num);
            num = 0;
        }
        return num;
    }

    /**
     * Read a channel data sample
     *
     * @param buffer The buffer to be read
     * @param count  number of channel data samples
     * @return a sample of data channel
     */
    public static ShortBuffer readShortSamples(ByteBuffer buffer, int count) {
        // The long multiply keeps the bounds check correct for counts whose byte length overflows
        // int, such as 1,200,000,000 samples.
        if (count < 0 || (long) count * 2 > buffer.remaining()) {
            throw new IllegalArgumentException("Sample count could not be " + count);
        }
        short[] shortSamples = new short[count];

        // The view starts at the buffer's current position and takes its little-endian order, but
        // reading it does not move the buffer, hence the explicit advance below.
        ShortBuffer buffer2 = buffer.asShortBuffer();

        buffer2.get(shortSamples);

        int readByteLength = count * 2;

        buffer.position(buffer.position() + readByteLength);

        // The samples were copied into a new array, so the returned buffer does not share storage
        // with the package bytes; it is backed by that array at offset 0.
        return ShortBuffer.wrap(shortSamples);
    }

    private static void readFrameStart(ByteBuffer buffer, ChannelDetail frame) {
        frame.frameRange.start = buffer.getInt();
    }

    private static void readFrameEnd(ByteBuffer buffer, ChannelDetail frame) {
        frame.frameRange.end = buffer.getInt();
    }

    private static void readFrameCounterA(ByteBuffer buffer, ChannelDetail frame) {
        frame.frameCounters.first = buffer.getShort();
    }

    private static void readFrameCounterB(ByteBuffer buffer, ChannelDetail frame) {
        frame.frameCounters.second = buffer.getShort();
    }

    private static void readFrameCounterC(ByteBuffer buffer, ChannelDetail frame) {
        frame.frameCounters.third = buffer.getShort();
    }

    private static void readChannelIndex(ByteBuffer buffer, ChannelDetail frame) {
        frame.channelIndex = buffer.getShort();
    }

    private static void readChannelOffset(ByteBuffer buffer, ChannelDetail frame) {
        frame.channelOffset = readSafeFloat(buffer);
    }

    private static void readChannelFlag(ByteBuffer buffer, ChannelDetail detail) {
        detail.channelFlag = buffer.getShort();
    }

    private static void readChannelLevel(ByteBuffer buffer, ChannelDetail detail) {
        detail.channelLevel = readSafeFloat(buffer);
    }

    static boolean isValidChannel(int num) {
        // Four channels, numbered 0 to 3, matching the four ChannelDetail entries.
        return num >= 0 && num < 4;
    }
}
