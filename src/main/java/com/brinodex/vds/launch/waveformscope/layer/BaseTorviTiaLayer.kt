/*
 * Base for a layer that draws two movable lines from channel state through a TorviTiaPainter and
 * lets the user drag them through a TorviTiaGesture. Subclasses decide whether there is data,
 * build the painter config and size the gesture. refresh ties these together: it updates
 * visibility and rebuilds the config only while the layer is visible. Visibility changes go to a
 * single registered listener and enable or disable the gesture, and gesture callbacks are
 * forwarded to the ControlWriter.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.content.Context
import android.graphics.Canvas
import android.graphics.RectF
import app.chart.ChartDefine
import app.ui.Size
import com.brinodex.vds.launch.waveformscope.LayerType
import com.brinodex.vds.launch.waveformscope.datacenter.ChannelState
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.gesture.TorviTiaGesture
import com.brinodex.vds.launch.waveformscope.gesture.TorviTiaLineListener
import com.brinodex.vds.launch.waveformscope.gesture.TorviTiaLineType
import com.brinodex.vds.launch.waveformscope.painter.TorviTiaPainter
import com.brinodex.vds.launch.waveformscope.painter.TorviTiaPainterConfig

/**
 * @param dataProvider 相位刻度数据
 */
abstract class BaseTorviTiaLayer(
    context: Context,
    dataProvider: ChannelState,
    eventCenter: ControlWriter,
    windowSize: Size
) : BaseLayer(windowSize) {

    private val dataProvider = dataProvider
    private val eventCenter = eventCenter
    /**
     * Centered on the origin and computed once at construction from channelConfig; for example, a
     * half width of 500 gives left -500, right 500 and a width of 1000.
     */
    private val bounds = RectF(
        -scaleConfig.screenHalfWidth.toFloat(),
        -scaleConfig.screenHalfHeight.toFloat(),
        scaleConfig.screenHalfWidth.toFloat(),
        scaleConfig.screenHalfHeight.toFloat()
    )
    private var visibilityListener: ((BaseLayer, Boolean) -> Unit)? = null

    /**
     * Starts false, so the gesture below is created disabled, and the first setVisible(true)
     * notifies the listener.
     */
    private var visible = false
    private val painter = TorviTiaPainter(context, windowSize)
    override val gestureHandler = TorviTiaGesture().apply {
        setEnabled(visible)
        setListener(object : TorviTiaLineListener {
            override fun onLineSelected(type: TorviTiaLineType?) = Unit

            // Gesture activity toggles the cursor through the event center, and moved lines are
            // reported by index and type; line selection is ignored.
            override fun onActiveChanged(active: Boolean) {
                eventCenter.setCursorVisible(active)
            }

            override fun onLineMoved(index: Int, lineType: TorviTiaLineType) {
                eventCenter.setTorviTiaLine(index, lineType)
            }
        })
    }

    protected fun getBounds(): RectF = bounds

    protected fun getDataProvider(): ChannelState = dataProvider

    protected fun getEventCenter(): ControlWriter = eventCenter

    protected val scaleConfig: ChartDefine
        get() = dataProvider.channelConfig

    protected open fun getPainter(): TorviTiaPainter = painter
    protected fun getGesture(): TorviTiaGesture = gestureHandler

    /**
     * 根据 hasData() 更新可见性，可见时重新构建绘制数据。
     */
    protected fun refresh() {
        setVisible(hasData())
        if (visible) {
            getPainter().config = buildPainterData()
        }
    }

    override fun setVisibilityListener(callback: (BaseLayer, Boolean) -> Unit) {
        visibilityListener = callback
    }

    /**
     * The painter is resized first, then visibility and config are refreshed, then the gesture's
     * touch scale is updated. windowSize already holds the new size because setWindowSize assigns
     * it before calling here.
     */
    override fun onSizeChanged() {
        getPainter().resize(windowSize)
        refresh()
        updateGestureSize()
        if (visible) {
            getPainter().config = buildPainterData()
        }
    }

    override fun draw(canvas: Canvas) {
        if (visible) {
            getPainter().draw(canvas)
        }
    }

    /**
     * 调整手势处理器里的行为（触控范围）
     */
    protected abstract fun updateGestureSize()

    /**
     * 判断当前是否持有可绘制数据（相位刻度数据）。
     */
    protected abstract fun hasData(): Boolean

    /**
     * 构建绘制所需的数据
     */
    protected abstract fun buildPainterData(): TorviTiaPainterConfig

    /**
     * @param visible 当前层是否显示
     */
    protected fun setVisible(visible: Boolean) {
        // Returning on an unchanged value keeps the listener from being called twice for the same
        // state; a later setVisibilityListener replaces the earlier callback.
        if (visible == this.visible) return
        this.visible = visible
        visibilityListener?.invoke(this, visible)
        gestureHandler.setEnabled(visible)
    }

    override val dataTypes: List<DataType> = listOf(DataType.TorviTia)


    override val isVisible: Boolean
        get() = visible

    override val layerType: LayerType
        get() = LayerType.TorviTia

    override val clipsToBounds: Boolean
        get() = true // 开启裁剪
}
