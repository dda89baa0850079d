/*
 * Declares the read-only view of a decoded waveform package that display code uses, together with
 * the enums the parser fills from numeric header codes. Frame accessors take a frame index and a
 * channel position within that frame.
 */
package com.brinodex.vds.waveform;

public interface IWaveformPackage {
    /**
     * The status of device operation.
     */
    enum RuntimeStatus {
        Auto, Trigd, Stop, Ready, Scan, Error;
    }

    /**
     * Show mode of samples
     */
    enum SamplesDrawMode {
        Real, Zip, Gap, PK, PK_Gap, Deep;

        public static SamplesDrawMode get(short ordinal) {
            // Code 255 maps to Deep and other codes are used as ordinals, so 5 also yields Deep,
            // while negatives and 6 through 254 throw.
            if(ordinal == 255) {
                return Deep;
            } else if(ordinal < 0 || ordinal >= values().length) {
                throw new IllegalArgumentException("Unknown draw mode " + ordinal);
            } else {
                return values()[ordinal];
            }
        }
    }

    /**
     * Update mode of samples frames.
     */
    enum FrameUpdateMode {
        Normal, Roll;
    }

    enum FrameDataType {
        DataMain, DataZoom, DataFFT
    }

    WaveformPackageInfo getPackageInfo();

    int getZoomChannelCount();

    int getChannelCount();

    boolean isStopped();

    WaveformChannelData getMainFrame(int num_of_frame, int channel_index);

    WaveformChannelData getZoomFrame(int num_of_frame, int channel_index);

    int getFrameCount();
}
