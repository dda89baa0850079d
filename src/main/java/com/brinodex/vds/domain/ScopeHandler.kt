/*
 * Receives the results of scope reads: runtime status, parsed waveform packages, bus data from
 * both sources, and errors.
 */
package com.brinodex.vds.domain

import com.brinodex.vds.waveform.IWaveformPackage
import com.brinodex.vds.waveform.WaveformPackageInfo
import app.bus.DualSource

interface ScopeHandler {
    fun onRuntimeStatus(status: IWaveformPackage.RuntimeStatus)
    fun onWaveformPackage(pkg: WaveformPackageInfo)
    fun onError(e: Exception)
    fun onBusPackage(buses: DualSource)
}
