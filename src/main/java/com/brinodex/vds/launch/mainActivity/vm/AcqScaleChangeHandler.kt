/*
 * Keeps a stored product of memory depth and timebase offset and, on each scale change, uses it in
 * one of two ways. The display's horizontal reference chooses which way. In ScreenCenter mode the
 * product is divided by the new offset to set the depth; in TriggerPosition mode the depth is kept
 * and the product is recomputed. The mode follows SetHorRef changes through the subscription made
 * in init.
 */
package com.brinodex.vds.launch.mainActivity.vm

import app.chart.ChangeListener
import app.display.DisplayAction
import app.display2.DisplaySettings
import app.scope.util.timebaseOffset
import com.brinodex.instr.scope.HorizontalControl
import com.brinodex.plugin.display.DisplayHorRef

/**
 * Adjusts the acquisition position after a scale change: in ScreenCenter mode the stored
 * position times timebase offset is kept, otherwise the current position is kept.
 */
class AcqScaleChangeHandler(private val acquisition: HorizontalControl) {

    enum class WorkMode {
        ScreenCenter,
        TriggerPosition
    }

    private val displayState = DisplaySettings.instance
    private var workMode: WorkMode = WorkMode.TriggerPosition
    private var scaledPosition: Long = 0

    /**
     * The product is captured before the mode is set and the listener is added, so the first scale
     * change already has a baseline.
     */
    init {
        captureScaledPosition()
        setWorkMode(toWorkMode(displayState.horizontalRef))
        displayState.subscribe(object : ChangeListener<DisplayAction> {
            override fun onChanged(type: DisplayAction) {
                if (type is DisplayAction.SetHorRef) {
                    setWorkMode(toWorkMode(displayState.horizontalRef))
                }
            }
        })
    }

    private fun toWorkMode(ref: DisplayHorRef) = when (ref) {
        DisplayHorRef.Center -> WorkMode.ScreenCenter
        DisplayHorRef.TrigPos -> WorkMode.TriggerPosition
    }

    fun applyScaleChange() {
        if (workMode == WorkMode.ScreenCenter)
            updatePositionFromScale()
        else
            updateScaleFromPosition()
    }

    /**
     * Call this after the depth or offset changes outside applyScaleChange, so ScreenCenter mode
     * divides a current product.
     */
    fun refreshScale() {
        captureScaledPosition()
    }

    fun setWorkMode(mode: WorkMode) {
        this.workMode = mode
    }

    private fun updatePositionFromScale() {
        // Integer division: with a stored 2000 and a new offset of 4 the depth becomes 500, and
        // 2000 over 3 gives 666. An offset of 0 would throw.
        acquisition.setMemoryDepth(scaledPosition / acquisition.timebaseOffset)
    }

    // Re-applies the current position, then stores it scaled by the timebase offset.
    private fun updateScaleFromPosition() {
        acquisition.memoryDepth.let { centerPosition ->
            acquisition.setMemoryDepth(centerPosition)
        }
        scaledPosition = acquisition.memoryDepth * acquisition.timebaseOffset
    }

    private fun captureScaledPosition() {
        scaledPosition = acquisition.memoryDepth * acquisition.timebaseOffset
    }
}
