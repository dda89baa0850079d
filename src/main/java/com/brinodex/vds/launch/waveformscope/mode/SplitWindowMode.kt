/*
 * Stacks two waveform windows in a scrollable mode and picks the touched one by hit-testing the
 * first window's bounds.
 */
package com.brinodex.vds.launch.waveformscope.mode

import android.content.Context
import android.graphics.Point
import android.graphics.Rect
import com.brinodex.vds.launch.waveformscope.datacenter.DataCenter
import com.brinodex.vds.launch.waveformscope.window.OverlayWaveformWindow
import com.brinodex.vds.launch.waveformscope.window.WeightedWaveformWindow
import com.brinodex.vds.launch.waveformscope.window.LayeredWindow

/**
 * 双窗口模式
 */
class SplitWindowMode(
    context: Context, surfaceRect: Rect, dataAndEventCenter: DataCenter
) : ScrollableWindowMode(surfaceRect, dataAndEventCenter) {

    private val infoWindow by lazy { WeightedWaveformWindow(context, dataAndEventCenter) }
    private val clipWindow by lazy { OverlayWaveformWindow(context, dataAndEventCenter) }

    /**
     * List order is layout and draw order: relayout places clipWindow first from the top, and
     * infoWindow after it.
     */
    private val windowList by lazy {
        listOf(clipWindow, infoWindow)
    }

    init {
        // Computes both windows' bounds at construction; the lazy properties are created on this
        // first access.
        relayout()
    }

    override val windows: List<LayeredWindow>
        get() = this.windowList

    /**
     * Any point outside clipWindow's bounds, including one outside the surface, goes to
     * infoWindow, so a window is always returned.
     */
    override fun findWindowAt(point: Point): LayeredWindow {
        //两个窗口，哪里在底部，可以通过区域点中哪个窗口
        return if (clipWindow.bounds.contains(point.x, point.y)) {
            clipWindow
        } else {
            infoWindow
        }
    }

}
