package packet

import com.brinodex.vds.waveform.WaveformPackageImpl
import com.brinodex.vds.waveform.WaveformPackageInfo
import waveform.ScopeConfig

object PackageDecoder {
    /**
     * Fills in each channel's average from the main samples of the first frame and measures its
     * frequency from the rising crossings of that average.
     */
    fun decode(pkg: WaveformPackageInfo, cfg: ScopeConfig): WaveformPackageResult {
        val frequencies = MutableList(pkg.frames.size) { 0.0 }
        val range = pkg.mainScreenRange
        // 100 pixels per division; the samples spread over the main screen range
        val secondsPerSample = cfg.getTimebaseValue(pkg.statusBeforeStop.timebase.toInt()) / 100 *
                (range.end + 1 - range.start) / pkg.sampleCount
        pkg.frameSamples?.firstOrNull()?.mainChannels?.forEach { frame ->
            val samples = frame.samples
            val values = ShortArray(samples.remaining()).also { samples.get(it) }
            if (values.isEmpty()) return@forEach
            val average = values.average()
            pkg.frames[frame.channelIndex].stats.average = average.toFloat()
            val rising = (1 until values.size).filter { values[it - 1] < average && values[it] >= average }
            if (rising.size > 1) {
                val period = (rising.last() - rising.first()).toDouble() / (rising.size - 1)
                frequencies[frame.channelIndex] = 1 / (period * secondsPerSample)
            }
        }
        return WaveformPackageResult(WaveformPackageImpl(pkg, cfg), frequencies)
    }
}
