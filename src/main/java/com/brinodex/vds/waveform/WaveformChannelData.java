/*
 * Holds one channel's samples for one frame plus the scale and offsets needed to turn them into
 * display values; getDisplayValues performs that mapping on demand without changing the stored
 * samples.
 */
package com.brinodex.vds.waveform;

import waveform.ScreenRange;

public class WaveformChannelData {
    public ScaleParams scale;
    public ScreenRange screenRange;
    public int channelIndex;
    public int zeroLevel;
    public int rangeOffset;
    public short[] samples;
    public int[] positions;
    /**
     * Bound in the 16-bit sample range, applied symmetrically by clamp.
     */
    private int clipLimit = 32000;

    public WaveformChannelData(boolean isMainFrame, int channelIndex, int zeroLevel, int rangeOffset, int originalHeight, ScreenRange screenRange, int[] positions, int[] shorts, short[] samples, ScaleParams scale) {
        this.rangeOffset = rangeOffset;
        this.zeroLevel = zeroLevel;
        this.channelIndex = channelIndex;
        this.screenRange = screenRange;
        this.samples = samples;
        this.positions = shorts;
        this.scale = scale;
    }

    private int clamp(int value) {
        if (value > clipLimit) {
            return clipLimit;
        } else if (value < -clipLimit) {
            return -clipLimit;
        }
        return value;
    }

    public short[] getDisplayValues() {
        // scale must be set before this runs. Example: sample 12800 >> 7 is 100; with zeroLevel
        // 20, factor 0.5 and scale offset 10 it becomes (100-20)*0.5+30 = 70, then 70 << 7 = 8960,
        // inside the limit.
        int totalOffset = scale.offset + zeroLevel;

        short[] result = new short[samples.length];

        for (int a = 0; a < samples.length; a++) {
            int temp = samples[a] >> 7;
            temp -= zeroLevel;

            temp = (int) (temp * scale.factor + totalOffset);

            // the limit applies to the value already shifted back to the 16-bit range
            temp = clamp(temp << 7);

            result[a] = (short) temp;
        }
        return result;
    }

    public static class ScaleParams {
        public double factor;
        public int offset;

        public ScaleParams(double factor, int offset) {
            this.factor = factor;
            this.offset = offset;
        }
    }
}
