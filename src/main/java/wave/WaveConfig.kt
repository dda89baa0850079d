package wave

import app.wave.WaveGenerator

/**
 * One demo channel's sine: pixels samples, one period every pixelScale samples, starting
 * baseWaveIndex + levelOffset samples into the wave, amplitude channelOffset in ADC counts around
 * pixelScaleOffset.
 */
data class WaveConfig(
    val pixels: Int,
    var pixelScale: Double,
    val pixelScaleOffset: Int,
    val basePixel: Int,
    val baseWaveIndex: Int,
    var levelOffset: Int,
    var channelOffset: Int = basePixel,
) {
    val adcData: IntArray
        get() = WaveGenerator.generateSineWave(channelOffset, pixelScale, baseWaveIndex + levelOffset, pixels, pixelScaleOffset, 0)
}
