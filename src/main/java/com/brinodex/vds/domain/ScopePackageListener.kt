/*
 * Receives the scope's data callbacks and republishes them on ScopeSource. A waveform package is
 * decoded with PackageDecoder and turned into one ScopeWaveform per channel by buildWaveforms. The
 * result is pushed to channelStates with the sample count and a scale mode, and FFT samples from
 * the first frame go to waveformBuffer when it exists. Runtime status is mapped onto
 * AcquisitionState, and bus packages go through a fresh BusFrameConverter to triggerStates. Errors
 * are only logged and printed.
 */
package com.brinodex.vds.domain

import app.scope.ScopeSource
import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.AcquisitionState
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.instr.ChannelName
import com.brinodex.util.BitShifts
import com.brinodex.vds.waveform.IWaveformPackage
import com.brinodex.vds.waveform.WaveformPackageInfo
import app.bus.DualSource
import packet.PackageDecoder
import packet.WaveformPackageResult
import unnamed.ScopeWaveform
import unnamed.WaveformCollection

/**
 * 采样数据包
 */
class ScopePackageListener(
        private val scope: ScopeDevice,
        private val scopeDataFlowHandler: ScopeSource
) : ScopeHandler {
    private fun buildWaveforms(w: WaveformPackageResult): List<ScopeWaveform> {
        val result = mutableListOf<ScopeWaveform>()

        val pkg = w.waveformPackage
        val frameCount = pkg.frameCount
        val countOfSamples = pkg.channelCount

        // isHeaderOnly is passed as useDisplayValues, so header-only packages are built from
        // display values rather than raw samples.
        val isHeader = pkg.packageInfo.isHeaderOnly
        val zoomCount = pkg.zoomChannelCount

        // If either count is zero, the list is empty; otherwise each channel reads only frame 0.
        if (frameCount > 0 && countOfSamples > 0) {
            val startIndex = 0
            val slice = startIndex until countOfSamples
            for (i in slice) {
                val cd = pkg.getMainFrame(0, i)
                val waveform = WaveformConverter.toScopeWaveform(cd, isHeader)
                // Without zoom channels, the main waveform doubles as the zoom waveform.
                val zoomWaveform = if (zoomCount > 0) {
                    val zcd = pkg.getZoomFrame(0, i)
                    val w = WaveformConverter.toScopeWaveform(zcd, isHeader)
                    ScopeDataLog.Zoom.logi("zoomWave: ${ChannelName.channelName(zcd.channelIndex)}")
                    w
                } else waveform
                val channel = cd.channelIndex
                // The average is looked up by the frame's own channelIndex, not by the loop index.
                val channelAverage =  w.waveformPackage.packageInfo.frames[channel].stats.average
                val offsetOfAdcData = cd.rangeOffset
                ScopeDataLog.PkgChannel.logi("${ChannelName.channelName(channel)}"+" avg: $channelAverage, offsetOfAdcData: ${BitShifts.shiftLeft7Int(offsetOfAdcData)}, delta: ${(channelAverage - BitShifts.shiftLeft7Int(offsetOfAdcData))}")
                // A channel absent from frequencies gets 0.0.
                val scopeWaveform = ScopeWaveform(channel,
                        offsetOfAdcData,
                        waveform,
                        zoomWaveform,
                        w.frequencies.getOrElse(channel, { 0.0 }),
                        cd.positions,
                channelAverage
                )
                result.add(scopeWaveform)
            }
        }

        return result
    }

    override fun onRuntimeStatus(runtimeStatus: IWaveformPackage.RuntimeStatus) {
        val acquisitionState = toAcquisitionState(runtimeStatus)
        ScopeDataLog.Status.logi("runtimeStatus: $runtimeStatus; acquisitionState: $acquisitionState")
        scopeDataFlowHandler.setAcquisitionState(acquisitionState)
    }

    private fun toAcquisitionState(
            status: IWaveformPackage.RuntimeStatus
    ): AcquisitionState {
        return when (status) {
            IWaveformPackage.RuntimeStatus.Auto -> AcquisitionState.Auto
            IWaveformPackage.RuntimeStatus.Trigd -> AcquisitionState.Trig
            IWaveformPackage.RuntimeStatus.Stop -> AcquisitionState.Stop
            IWaveformPackage.RuntimeStatus.Ready -> AcquisitionState.Ready
            IWaveformPackage.RuntimeStatus.Scan -> AcquisitionState.Scan
            IWaveformPackage.RuntimeStatus.Error -> AcquisitionState.Error
        }
    }

    override fun onWaveformPackage(pkg: WaveformPackageInfo) {
        ScopeDataLog.Pkg.logi("pkg: $pkg")
        ScopeDataLog.PkgChannel.logi("pkg CH1: ${pkg.frames[0]}")
        val waveformPackageResult = PackageDecoder.decode(pkg, WaveformScopeInfo(scope))
        val scopeWaveforms = buildWaveforms(waveformPackageResult)
        ScopeDataLog.Wf.logi("wfs: ${scopeWaveforms.size}")
        // Any zoom channel in the package means Navigation; otherwise the mode is Normal.
        val scopeMode = if (pkg.zoomChannelCount > 0) ScaleMode.Navigation else ScaleMode.Normal
        scopeDataFlowHandler.channelStates.accept(
                WaveformCollection(scopeWaveforms, scope.timebase.sampleCount.toInt(),scopeMode)
        )
        // Runs only when a waveformBuffer is set and the first frame carries FFT samples; only the
        // first FFT set is forwarded.
        scopeDataFlowHandler.waveformBuffer?.let {
            pkg.frameSamples.getOrNull(0)?.fftSamples?.getOrNull(0)?.let { fft ->
                ScopeDataLog.FFT.logi("countOfSamplesFFT: ${pkg.fftSampleCount}, channel: ${fft.channelIndex}")
                it.accept(fft.samples)
            }
        }
    }

    override fun onError(e: Exception) {
        ScopeDataLog.Pkg.logi("onError: $e")
        e.printStackTrace()
    }

    /**
     * 解码总线采样点
     */
    override fun onBusPackage(pkgs: DualSource) {
        // A new converter per bus package, so each one picks up the timebase current at that
        // moment.
        val busFrames = BusFrameConverter(pkgs,scope).buildBusFrames()
        InstrContextLog.Trg.logd("busFrames:$busFrames")
        scopeDataFlowHandler.triggerStates.accept(busFrames)
    }
}
