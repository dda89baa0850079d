/*
 * Base for widget overlays drawn by a WidgetPainter from a WidgetDrawConfig that subclasses build.
 * Channel markers can be tapped to select a channel or dragged to change cursor spacing, while
 * line gestures do nothing. onSizeChanged rebuilds the config and pushes the new size to both the
 * painter and the gesture, keeping them in step with the window.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.content.Context
import android.graphics.Canvas
import app.ui.Size
import com.brinodex.base.ChannelType
import com.brinodex.vds.launch.waveformscope.WindowType
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.TriggerState
import com.brinodex.vds.launch.waveformscope.gesture.ChannelGestureListener
import com.brinodex.vds.launch.waveformscope.gesture.ChannelOffsetGesture
import com.brinodex.vds.launch.waveformscope.gesture.GestureHandler
import com.brinodex.vds.launch.waveformscope.painter.WidgetDrawConfig
import com.brinodex.vds.launch.waveformscope.painter.WidgetPainter

abstract class WidgetBaseLayer(
    private val context: Context,
    dataProvider: TriggerState,
    protected val eventHandler: ControlWriter,
    windowSize: Size,
    windowType: WindowType
) :
    BaseWidgetLayer(dataProvider, windowSize) {
    /**
     * Being lateinit, any read before a subclass assigns it throws.
     */
    protected lateinit var widgetConfig: WidgetDrawConfig
    protected val painter = WidgetPainter(context, windowSize)
    protected val xRange get() = 0 until windowSize.width
    protected val yRange get() = 0 until windowSize.height

    protected val gesture = ChannelOffsetGesture(object : ChannelGestureListener {
        override fun onChannelSelected(ch: ChannelType) {
            eventHandler.setCursorChannel(ch)
        }

        override fun onChannelMoved(ch: ChannelType, changeY: Int) {
            // Drag pixels are scaled to screen units by screenHeight over window height, then sent
            // negated, as in the waveform layers.
            val pos = changeY.toFloat() / this@WidgetBaseLayer.windowSize.height * dataProvider.triggerConfig.screenHeight
            eventHandler.setCursorSpacing(-pos.toInt())
        }

        override fun onLineSelected(pos: Int) {
            //Nothing
        }

        override fun onLineMoved(pos: Int, changeX: Int) {
        }

    }, windowSize)

    abstract fun createWidgetConfig(): WidgetDrawConfig

    /**
     * Type 0 gives a row measured up from the bottom. With height 400 and bounds height 200, y 10
     * becomes 400 − (10+100)×2 = 180. Any other type gives a column from the centre: with width
     * 800 and bounds width 400, y 10 becomes 400 − 10×2 = 380. A y of 0 returns the centre and
     * ignores bias.
     */
    protected fun offsetToPoint(y: Int, type: Int, bias: Int = 0): Int {
        val effectPos = if (type == 0) {
            val pixelsPerLsb = windowSize.height / bounds.height()
            windowSize.height - ((y + bounds.height() / 2 + bias) * pixelsPerLsb).toInt()
        } else {
            val pointPerGrid = windowSize.width / 2f
            val pixelsPerLsb = windowSize.width / bounds.width()
            if (y != 0) pointPerGrid - (y + bias) * pixelsPerLsb else pointPerGrid
        }.toInt()
        return effectPos
    }

    override fun draw(canvas: Canvas) {
        painter.draw(canvas)
    }

    override val gestureHandler: GestureHandler
        get() = gesture

    override val clipsToBounds: Boolean
        get() = true

    /**
     * Rebuilds the config first, then hands it to the painter along with the new size.
     */
    override fun onSizeChanged() {
        widgetConfig = createWidgetConfig()
        painter.setWidgetDrawConfig(widgetConfig)
        painter.setWindowSize(windowSize)
        gesture.setWindowSize(windowSize)
    }

}
