/*
 * Turns the scope's timebase and acquisition state into display streams: a trigger offset label,
 * preview geometry, a memory depth and sample rate detail, and an enable flag. The init block
 * subscribes to scope.openDisplay change events and republishes only the streams that each change
 * type affects. refresh pushes all three value streams at once. buildPreviewData builds a
 * PreviewContext from the timebase and passes it through contextFor, using the depth most recently
 * given to setDepth.
 */
package com.brinodex.vds.instr

import com.brinodex.instr.InstrContextLog
import app.label.FrequencyLabel
import app.scope.util.deepLen2
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.AcquisitionState
import com.brinodex.instr.scope.HorizontalControl
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.instr.scope.ScopeDevice
import com.brinodex.util.NumberUtils.scaleByMillion
import com.brinodex.util.NumberUtils.scaleDownTera
import com.brinodex.util.units.PrecisionType
import io.reactivex.subjects.PublishSubject
import units.formatValue
import units.picoSecondUnits

class PreviewController(private val scope: ScopeDevice) {
    private val acq: HorizontalControl = scope.timebase

    val previewDataSubject = PublishSubject.create<PreviewDataFromScreenLeft>()
    val timeLabelSubject = PublishSubject.create<String>()

    val memoryDetailSubject = PublishSubject.create<MemorySampleDetail>()
    val enableSubject = PublishSubject.create<Boolean>()
    /**
     * Stays -1 until setDepth is called, and is passed to contextFor unchanged.
     */
    private var depth = -1

    init {
        scope.openDisplay {
            when (it.type) {
                // Offset and zoom changes move the label and the preview, but not the depth or
                // sample rate.
                AcquisitionChangeType.Offset, AcquisitionChangeType.ZoomOffset, AcquisitionChangeType.ZoomScale, AcquisitionChangeType.ScaleModeSwitch -> {
                    timeLabelSubject.onNext(formatOffsetTime())
                    previewDataSubject.onNext(buildPreviewData())
                }

                AcquisitionChangeType.DeepLen, AcquisitionChangeType.Scale -> {
                    timeLabelSubject.onNext(formatOffsetTime())
                    previewDataSubject.onNext(buildPreviewData())
                    memoryDetailSubject.onNext(buildMemorySampleDetail())
                }

                // A sample rate change affects only the memory/sample detail.
                AcquisitionChangeType.SampleRate -> {
                    memoryDetailSubject.onNext(buildMemorySampleDetail())
                }

                // Scan changes also publish whether acquisition is running, which drives
                // enableSubject.
                AcquisitionChangeType.Scan -> {
                    enableSubject.onNext(it.acquisition.isAcquiring)
                    previewDataSubject.onNext(buildPreviewData())
                }

                AcquisitionChangeType.Run, AcquisitionChangeType.Stop -> {
                    timeLabelSubject.onNext(formatOffsetTime())
                    previewDataSubject.onNext(buildPreviewData())
                    memoryDetailSubject.onNext(buildMemorySampleDetail())
                }

                else -> {}
            }
        }

        // PublishSubject does not replay values, so these first values reach only subscribers that
        // exist already; later subscribers must call refresh.
        refresh()
    }

    fun setDepth(len: Int) {
        depth = len
    }

    fun refresh() {
        timeLabelSubject.onNext(formatOffsetTime())
        previewDataSubject.onNext(buildPreviewData())
        memoryDetailSubject.onNext(buildMemorySampleDetail())
    }

    fun formatOffsetTime(
        offsetTime: Long = acq.triggerPosition
    ): String {
        // This logs acq.triggerPosition even when a different offsetTime is passed in.
        InstrContextLog.Trg.logd("offsetTime:${acq.triggerPosition}")
        val display = picoSecondUnits.formatValue(offsetTime, PrecisionType.Minimalism, 4, 4)
        return display.value + display.unit
    }

    private fun buildPreviewData(): PreviewDataFromScreenLeft {
        val option = scope.settings
        // sampleRate is the scaled timebaseScale. The trigger-to-center distance is the scaled
        // trigger position times that rate. depthSamples is rate/1000 × the timebase scale in ms
        // (picked by channelCount) × the horizontal grid count.
        val previewContext = PreviewContext(
            sampleRate = scaleByMillion(acq.timebaseScale),
            horTrgSamplesToScreenCenter = scaleDownTera(acq.triggerPosition.toDouble()) * scaleByMillion(acq.timebaseScale),
            depthSamples = (scaleByMillion(acq.timebaseScale) / 1000) * option.timebaseScales[acq.channelCount].valueMs * option.horizontalGrids,
            scanMode = acq.acquisitionState == AcquisitionState.Scan,
            topFrozenMode = when {
                // Navigation is checked first, so a stopped scope in Navigation mode still gives
                // RunNav.
                scope.timebase.scale == ScaleMode.Navigation -> TopFrozenMode.RunNav
                scope.timebase.isStopped -> TopFrozenMode.Stop
                else -> TopFrozenMode.RunNormal
            }

        )
        TopLog.PreviewContext.logi(previewContext)
        val previewData = previewContext.contextFor(option, scope, depth)
        TopLog.PreviewContext.logi(previewData)
        return previewData
    }

    private fun buildMemorySampleDetail(): MemorySampleDetail {
        InstrContextLog.Depth.logd("normalSampleDepth:${scaleByMillion(acq.timebaseScale)}")
        // Depth comes from the timebase's deepLen2 label; the rate is formatted from the same
        // scaled timebaseScale used in the preview.
        val deepLenStr = acq.deepLen2.str
        val sampleRateStr = FrequencyLabel.getSimplifiedFrequencyLabel_sample(scaleByMillion(acq.timebaseScale))
        return MemorySampleDetail(
            deepLenStr,
            sampleRateStr
        )
    }

}
