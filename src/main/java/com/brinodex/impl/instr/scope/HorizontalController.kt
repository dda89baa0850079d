/*
 * Tracks the horizontal timebase. A scale index selects a picosecond-per-grid value, and the
 * offset is kept both in pixels (requestedOffset) and in picoseconds (window, backed by offsetPs).
 * Setting position converts the index through the acquisition and may raise its division count. It
 * then re-expresses the stored picosecond offset in pixels at the new scale and re-clamps it
 * through setDelay. setDelay clamps to the symmetric calibration range, converts back to
 * picoseconds and posts a ZoomOffset event. timeBase, recordLength and scale are recomputed from
 * position on every read.
 */
package com.brinodex.impl.instr.scope

import com.brinodex.instr.scope.AcquisitionChangeEvent
import com.brinodex.instr.scope.AcquisitionChangeType
import com.brinodex.instr.scope.ScaleMode
import com.brinodex.instr.scope.ScopeOption
import com.brinodex.instr.scope.TimebaseControl
import com.brinodex.instr.scope.timeRatio
import com.brinodex.util.NumberUtils.clampToOrderedRange
import app.scope.ScopeEvents
import app.scope.util.timebaseOffset
import io.reactivex.subjects.PublishSubject
import java.util.concurrent.TimeUnit

class HorizontalController(
    private val scopeOption: ScopeOption,
    private val acquisition: AcquisitionImpl
) : TimebaseControl {
    /**
     * Index into scopeOption.timebaseScales, as returned by acquisition.convertScale.
     */
    private var scaleIndex = 0
    /**
     * Offset in pixels after clamping; memoryDepth exposes this value.
     */
    private var requestedOffset = 0L

    private val changeSubject = PublishSubject.create<Any>()
    private var offsetPs: Long = 1

    init {
        // sample emits only the latest value in each 120 ms window, so a burst of pushes posts at
        // most one Offset event per window.
        changeSubject.sample(120, TimeUnit.MILLISECONDS).subscribe {
            notifyOffsetChanged(it)
        }
    }

    override val memoryDepth: Long
        get() = requestedOffset

    override var position: Int
        get() = scaleIndex
        set(value) {
            val scaleMode = ScaleMode.Navigation
            scaleIndex = acquisition.convertScale(value, scaleMode)
            val scaleOfSampling = acquisition.channelCount
            // The division count is only ever raised here, and only when the new scale index
            // exceeds the acquisition's channelCount.
            if (scaleOfSampling < scaleIndex) {
                acquisition.setDivisions(scaleIndex)
            }
            // window / timeBase re-expresses the stored picosecond offset in pixels at the new
            // scale, then clamps it.
            setDelay(window / timeBase)
            AcqImplLog.Navigation.logd(
                "scaleIndex=$position, scale_pS=${triggerPosition}, " +
                        "pixelTime_pS=$timeBase, offset=$memoryDepth"
            )
            ScopeEvents.post(AcquisitionChangeEvent(acquisition, AcquisitionChangeType.ZoomScale))

            setDelay(window / timeBase)
        }

    override val calibration: LongRange
        get() {
            // The limit is symmetric: ±(timeRatio × screenAllWavePix / 2) pixels.
            val verticalClampingOffset =
                (scopeOption.timeRatio(acquisition.channelCount, position) * scopeOption.screenAllWavePix / 2).toLong()
            return LongRange(-verticalClampingOffset, verticalClampingOffset)
        }
    override var window: Long
        get() = offsetPs
        set(value) {
            offsetPs = value
        }
    override val scale: Double
        get() = acquisition.timebaseOffset.toDouble() / timeBase
    /**
     * Picoseconds per pixel, using integer division; for example, 1,000,000 ps per grid over 50
     * pixels per grid gives 20,000.
     */
    override val timeBase: Long
        get() = triggerPosition / scopeOption.horizontalPixelPerGrid
    override val triggerPosition: Long
        get() {
            val scale_ps = scopeOption.timebaseScales[position].valuePs
            return scale_ps
        }

    override val recordLength: Long
        get() = (acquisition.triggerPosition + window) / timeBase


    override fun setDelay(delay: Long) {
        // While acquiring and not stopped, the request is dropped and neither offset field
        // changes.
        if (!acquisition.isAcquiring || acquisition.isStopped) {
            this.requestedOffset = delay
            this.requestedOffset = clampOffset(this.requestedOffset)
            // Converts back to picoseconds, e.g. 10 px × 20,000 ps = 200,000 ps. Because window /
            // timeBase truncates, a window of 210,000 re-expressed by the position setter comes
            // back as 200,000.
            window = this.requestedOffset * timeBase
            onOffsetChanged(window)
            ScopeEvents.post(AcquisitionChangeEvent(acquisition, AcquisitionChangeType.ZoomOffset))
        }
    }

    /**
     * Reads calibration once, so the logged limits and the clamp use the same range.
     */
    fun clampOffset(offset: Long): Long {
        val calibration = calibration
        val left = calibration.first
        val right = calibration.last
        AcqImplLog.Navigation.logd("pixelTime_pS=" + timeBase + ", leftOffsetLimit=" + left + ", rightOffsetLimit=" + right)
        return clampToOrderedRange(calibration, offset)
    }

    fun onOffsetChanged(value: Long) {}

    private fun notifyOffsetChanged(value: Any) {
        ScopeEvents.post(AcquisitionChangeEvent(acquisition, AcquisitionChangeType.Offset))
    }
}
