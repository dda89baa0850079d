/*
 * Shared base for waveform windows. It supplies the chart configuration, a view rectangle centred
 * on zero, and a lazily built gesture that maps touches to ControlWriter calls. Drags go through
 * onGestureScroll, scroll positions go through dispatchGesture, and a tap on a channel sets the
 * cursor channel. Subclasses override the first two methods to change that mapping. The channel
 * hit test asks the data for each channel's value range at the touched position and turns it into
 * pixel rows using the same halfWidth and width as drawing.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.graphics.RectF
import app.chart.ChartDefine
import app.ui.Size
import com.brinodex.base.ChannelType
import com.brinodex.vds.launch.waveformscope.GestureDirection
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.WaveformState
import com.brinodex.vds.launch.waveformscope.gesture.ChannelSelectListener
import com.brinodex.vds.launch.waveformscope.gesture.GestureHandler
import com.brinodex.vds.launch.waveformscope.gesture.WaveformProvider
import com.brinodex.vds.launch.waveformscope.gesture.WaveformSelectGesture
import com.brinodex.waveformbase.WaveformWindowType
import kotlin.math.max
import kotlin.math.min

abstract class WaveformBaseLayer(
    dataProvider: WaveformState,
    protected val eventHandler: ControlWriter,
    windowSize: Size
) :
    BaseWaveformLayer(dataProvider, windowSize) {

    protected val windowParams: ChartDefine get() = dataProvider.waveformConfig
    protected open val gesture get() = lazyGesture.value

    /**
     * Built once from the configuration at construction, so later changes to the half sizes are
     * not reflected here.
     */
    protected val viewRect = RectF(
        -windowParams.screenHalfWidth,
        -windowParams.screenHalfHeight,
        windowParams.screenHalfWidth, windowParams.screenHalfHeight
    )

    private inner class GestureListenerAdapter : WaveformProvider {
        // Maps a waveform value to a vertical pixel position in this window
        private fun valueToPixel(value: Int): Int {
            // The value is negated because pixel rows grow downward. For example, with halfWidth
            // 100, width 200 and height 400, value 50 gives (−50+100)/200×400 = 100.
            return ((-value + halfWidth).toDouble() / width * windowSize.height).toInt()
        }

        override fun channelsAt(y: Int): Map<ChannelType, IntRange> {
            //获取当前波段显示对应的比例尺
            val pos = y.toDouble() / windowSize.width * windowParams.screenWidth
            val scales =
                if (windowType == WaveformWindowType.Extension) dataProvider.getWaveformOffsets(pos.toInt()) else dataProvider.getWaveformScales(
                    pos.toInt()
                )
            // min and max keep each pixel range ascending, because the negation in valueToPixel
            // reverses the order of first and last.
            return scales.map {
                val k = valueToPixel(it.value.first)
                val n = valueToPixel(it.value.last)
                //Values converted to pixel positions
                it.key to IntRange(min(k, n), max(k, n))
            }.toMap()
        }
    }

    private val gestureListener = GestureListenerAdapter()
    /**
     * Built on first access, so the open callbacks it wires are not touched while the base class
     * is still being constructed.
     */
    private val lazyGesture = lazy {
        WaveformSelectGesture(gestureListener).apply {
            configureGeneralGestureListener {
                setDragCallback { direction: GestureDirection, dx: Int, dy: Int ->
                    onGestureScroll(
                        dx,
                        dy,
                        direction
                    )
                }
                setScrollCallback { direction, pos ->
                    dispatchGesture(pos, direction)
                }
            }
            setOnWaveformSelectedListener(object : ChannelSelectListener {

                override fun onChannelSelected(ch: ChannelType) {
                    eventHandler.setCursorChannel(ch)
                }
            })
        }
    }

    /**
     * Drag distances become screen units and are sent negated. For example, dy 40 in a
     * 400-pixel-high window with screenHeight 200 sends spacing −20.
     */
    protected open fun onGestureScroll(dx: Int, dy: Int, direction: GestureDirection) {
        when (direction) {
            GestureDirection.Vertical -> {
                val pos = dy.toDouble() / windowSize.height * windowParams.screenHeight
                eventHandler.setCursorSpacing(-pos.toInt())

            }
            GestureDirection.Horizontal -> {
                val pos = dx.toDouble() / windowSize.width * windowParams.screenWidth
                eventHandler.setCursorWindow(-pos.toInt())
            }
            else -> {}
        }
    }

    override fun setVisibilityListener(callback: (BaseLayer, Boolean) -> Unit) {
    }

    abstract val windowType: WaveformWindowType

    override val gestureHandler: GestureHandler
        get() = gesture

    /**
     * Scroll positions pass through unscaled: vertical sets the cursor start, horizontal sets the
     * cursor position, and other directions are ignored.
     */
    protected open fun dispatchGesture(pos: Int, direction: GestureDirection) {
        when (direction) {
            GestureDirection.Vertical -> {
                eventHandler.setCursorStart(pos)
            }
            GestureDirection.Horizontal -> {
                eventHandler.setCursorPosition(pos)
            }
            else -> {}
        }
    }
}
