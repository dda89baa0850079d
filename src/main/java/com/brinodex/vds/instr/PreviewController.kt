package com.brinodex.vds.instr

import com.brinodex.instr.InstrContextLog
import com.brinodex.instr.scope.AcquisitionBus
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.instr.scope.TimebaseControl
import com.brinodex.util.scaleByMillion
import com.brinodex.util.scaleDownTera
import com.brinodex.util.units.PrecisionType
import extensions.getDeepLen
import io.reactivex.subjects.a_2
import labels.FrequencyLabels
import units.PicoScaleUnitsS
import units.UnitFormatting

/**
 * Turns acquisition changes into preview, time-label, memory-detail and enable updates for the top
 * bar.
 */
class PreviewController(private val scope: AcquisitionBus) {
    private val acq: TimebaseControl = scope.timebase

    val previewDataSubject = a_2.e<PreviewDataFromScreenLeft>()
    val timeLabelSubject = a_2.e<String>()

    val memoryDetailSubject = a_2.e<MemorySampleDetail>()
    val enableSubject = a_2.e<Boolean>()
    /**
     * Stays -1 until setDepth is called, and is passed to contextFor as is.
     */
    private var depth = -1

    init {
        scope.subscribeAcquisitionChange {
            // SampleRate refreshes only the memory detail, and Scan only the enable state and
            // preview. Unlisted change types emit nothing.
            when (type) {
                AcquisitionChangeType.Offset, AcquisitionChangeType.ZoomOffset, AcquisitionChangeType.ZoomScale, AcquisitionChangeType.ScaleModeSwitch -> {
                    timeLabelSubject.onNext(formatOffsetTime())
                    previewDataSubject.onNext(buildPreviewData())
                }

                AcquisitionChangeType.DeepLen, AcquisitionChangeType.Scale -> {
                    timeLabelSubject.onNext(formatOffsetTime())
                    previewDataSubject.onNext(buildPreviewData())
                    memoryDetailSubject.onNext(buildMemorySampleDetail())
                }

                AcquisitionChangeType.SampleRate -> {
                    memoryDetailSubject.onNext(buildMemorySampleDetail())
                }

                AcquisitionChangeType.Scan -> {
                    enableSubject.onNext(acquisition.isAcquiring())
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

        // Emits initial values once, after the change subscription is in place.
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
        offsetTime: Long = acq.offset
    ): String {
        InstrContextLog.Trg.logd("offsetTime:${acq.offset}")
        // offsetTime is formatted in picosecond units, with 4 as both formatting limits.
        val display = UnitFormatting.formatValue(PicoScaleUnitsS.instance(), offsetTime, PrecisionType.Minimalism, 4, 4)
        return display.value + display.unit
    }

    private fun buildPreviewData(): PreviewDataFromScreenLeft {
        val option = scope.option
        val previewContext = PreviewContext(
            normalSampleDepth = scaleByMillion(acq.sampleRate),
            offsetTime = scaleDownTera(acq.offset) * scaleByMillion(acq.sampleRate),
            windowDepth = (scaleByMillion(acq.sampleRate) / 1000) * option.timebaseScales[acq.channelCount].valueMs * option.horizontalGrids,
            scanMode = acq.scanMode,
            frozenMode = when {
                // Navigation is tested first, so a stopped timebase in Navigation still reports
                // RunNav.
                scope.timebase.scale == ScaleMode.Navigation -> TopFrozenMode.RunNav
                scope.timebase.isStopped() -> TopFrozenMode.Stop
                else -> TopFrozenMode.RunNormal
            }

        )
        TopLog.PreviewContext.logi(previewContext)
        val previewData = previewContext.contextFor(option, scope, depth)
        TopLog.PreviewContext.logi(previewData)
        return previewData
    }

    private fun buildMemorySampleDetail(): MemorySampleDetail {
        InstrContextLog.Depth.logd("normalSampleDepth:${scaleByMillion(acq.sampleRate)}")
        val deepLenStr = acq.getDeepLen().str
        val sampleRateStr = FrequencyLabels.getSimplifiedFrequencyLabel_sample(scaleByMillion(acq.sampleRate))
        return MemorySampleDetail(
            deepLenStr,
            sampleRateStr
        )
    }

}
