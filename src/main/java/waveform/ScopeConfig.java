package waveform;

import com.brinodex.vds.waveform.WaveformChannelData;

/**
 * The host's current settings, as WaveformPackageImpl needs them to place a package's samples.
 */
public interface ScopeConfig {
    int getMaxSampleValue();

    /** divisions to pixels */
    int toScreenPosition(float divisions);

    int channelCount();

    int screenWidth();

    int getZoomTimebase();

    /** seconds per division of the timebase index */
    double getTimebaseValue(int index);

    Double getScaleFactor(int scaleIndex, int otherScaleIndex);

    WaveformChannelData adjustChannelData(WaveformChannelData data);

    /** pixels */
    Long getMainHorizontalOffset();

    int voltageScale(int channel);

    /** pixels */
    Long getZoomHorizontalOffset();

    int getMainTimebase();
}
