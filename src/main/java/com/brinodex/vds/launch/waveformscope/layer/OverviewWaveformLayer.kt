/*
 * Draws only the currently visible waveforms in the overview window and turns horizontal touches
 * into a cursor ratio sent to the ControlWriter. Its scale is cached as in the other waveform
 * layers and refreshed in onSizeChanged, which also passes the view-to-window ratios to the
 * horizontal detector. Because gestureHandler returns that detector, the base layer's
 * channel-selection gesture is not used here.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.graphics.Canvas
import android.graphics.PointF
import app.ui.Size
import com.brinodex.base.ChannelType
import com.brinodex.vds.launch.waveformscope.GestureDirection
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.WaveformState
import com.brinodex.vds.launch.waveformscope.gesture.GestureHandler
import com.brinodex.vds.launch.waveformscope.gesture.HorizontalGestureDetector
import com.brinodex.waveformbase.RenderElement
import com.brinodex.waveformbase.WaveformWindowType

class OverviewWaveformLayer(
    dataProvider: WaveformState,
    eventHandler: ControlWriter,
    windowSize: Size
) :
    WaveformBaseLayer(dataProvider, eventHandler, windowSize) {

    /**
     * Two pixels of height are left out of the vertical scale, and drawContent shifts the picture
     * one pixel down.
     */
    private fun createScale(): PointF {
        return PointF(
            windowSize3.width / windowParams.screenWidthOnOverviewWindow,
            (windowSize.height - 2) / windowParams.screenHeightOnOverviewWindow
        )
    }

    private var pointScale = createScale()
    val scale get() = pointScale
    /**
     * Screen units per window pixel; for example, a viewRect 400 units wide in an 800-pixel window
     * gives 0.5.
     */
    private val xScale: Float get() = viewRect.width() / windowSize.width
    private val yScale: Float get() = viewRect.height() / windowSize.height

    override val width: Float
        get() = windowParams.screenHeightOnOverviewWindow

    override val isVisible: Boolean
        get() = true

    override fun createWaveformData(): List<Pair<ChannelType, RenderElement>> {
        return dataProvider.visibleWaveforms
    }

    override val windowType: WaveformWindowType
        get() = WaveformWindowType.Overview

    /**
     * The detector's value is forwarded unchanged as the cursor ratio.
     */
    private val overviewGesture = HorizontalGestureDetector {
        eventHandler.setCursorRatio(it.toDouble())
    }

    override fun onSizeChanged() {
        pointScale = createScale()
        overviewGesture.setScale(yScale, xScale)
    }

    override fun drawContent(canvas: Canvas) {
        val scale = scale
        val p = painter

        canvas.save()
        canvas.translate(1f, 1f)
        canvas.scale(scale.x, scale.y)
        canvas.translate(0f, halfWidth.toFloat())
        canvas.scale(1f, -1f)
        p.draw(canvas)
        canvas.restore()
    }

    override val gestureHandler: GestureHandler
        get() = overviewGesture

    /**
     * Only horizontal drags act here, replacing the base mapping. A 200-pixel drag in an 800-pixel
     * window with screenWidth 400 sends 100 as the ratio, and vertical drags are ignored.
     */
    override fun onGestureScroll(dx: Int, dy: Int, direction: GestureDirection) {
        when (direction) {
            GestureDirection.Horizontal -> {
                val pos = dx.toDouble() / windowSize.width * windowParams.screenWidth
                eventHandler.setCursorRatio(pos)
            }
            else -> {}
        }
    }
}
