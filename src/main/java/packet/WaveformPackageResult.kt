package packet

import com.brinodex.vds.waveform.IWaveformPackage

/**
 * A decoded package with the frequency of each channel in Hz (0 where none was found), by channel
 * index.
 */
class WaveformPackageResult(
    val waveformPackage: IWaveformPackage,
    val frequencies: List<Double>,
)
