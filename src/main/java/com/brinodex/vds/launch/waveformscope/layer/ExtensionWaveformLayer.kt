/*
 * Draws every waveform from dataProvider.waveforms into the extension window, scaling the
 * painter's coordinates from screen units to this window's pixels. The scale is cached in
 * pointScale and rebuilt by onSizeChanged, so drawContent uses the value computed for the last
 * known window size.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import app.ui.Size
import com.brinodex.base.ChannelType
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.WaveformState
import com.brinodex.waveformbase.RenderElement
import com.brinodex.waveformbase.WaveformWindowType

class ExtensionWaveformLayer(
    dataProvider: WaveformState,
    eventHandler: ControlWriter,
    windowSize: Size
) :
    WaveformBaseLayer(dataProvider, eventHandler, windowSize) {

    /**
     * Pixels per screen unit on each axis; for example, an 800-pixel-wide window over a screen
     * width of 400 gives x = 2.
     */
    private fun createScale(): PointF {
        return PointF(
            windowSize.width / windowParams.screenWidthOnExtensionWindow,
            windowSize.height / windowParams.screenHeightOnExtensionWindow,
        )
    }

    private var pointScale = createScale()
    val scale get() = pointScale

    override fun onSizeChanged() {
        pointScale = createScale()
    }

    override val width: Float
        get() = windowParams.screenHeightOnExtensionWindow

    override val isVisible: Boolean
        get() = true

    init {
        Paint().also {
            it.color = Color.RED
        }
    }

    override fun createWaveformData(): List<Pair<ChannelType, RenderElement>> {
        return dataProvider.waveforms
    }

    override val windowType: WaveformWindowType
        get() = WaveformWindowType.Extension

    /**
     * Canvas transforms apply to points in reverse order: y is flipped, then shifted by halfWidth
     * so zero sits mid-window, then scaled to pixels, then moved one pixel right.
     */
    override fun drawContent(canvas: Canvas) {
        val scale = scale
        val p = painter

        canvas.save()
        canvas.translate(1f, 0f)
        canvas.scale(scale.x, scale.y)
        canvas.translate(0f, halfWidth.toFloat())
        canvas.scale(1f, -1f)
        p.draw(canvas)
        canvas.restore()
    }

}
