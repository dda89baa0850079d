package com.brinodex.vds.launch.waveformscope.layer

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.PointF
import app.ui.Size
import com.brinodex.base.ChannelType
import com.brinodex.vds.launch.waveformscope.GestureDirection
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.WaveformState
import com.brinodex.waveformbase.RenderElement
import com.brinodex.waveformbase.WaveformWindowType

/**
 * 波形层，负责绘制波形形状。
 *
 * @param dataProvider 波形状态的提供者
 * @param eventHandler 控制写入器，处理事件
 * @param windowSize 窗口的尺寸
 */
class WaveformLayer(
    dataProvider: WaveformState,
    eventHandler: ControlWriter,
    windowSize: Size
) : WaveformBaseLayer(dataProvider, eventHandler, windowSize) {

    //region Initialization

    /**
     * 绘图的坐标变换比例点，x 和 y 方向的缩放系数。
     */
    private var scalePoint: PointF


    init {
        // The scale is cached here and recomputed only in onSizeChanged. getScale returns this
        // cached value.
        scalePoint = computeScale()
        Paint().apply {
            color = Color.RED
        }
    }

    //endregion

    //region Public API

    /**
     * 获取波形配置中的屏幕高度。
     */
    override val width: Float
        get() {
            return dataProvider.waveformConfig.screenHeight
        }

    /**
     * 获取当前窗口的波形窗口类型。
     *
     * 该属性返回当前所使用的波形窗口类型，类型为 [WaveformWindowType]。
     *
     * @return 返回当前的波形窗口类型。
     */
    override val windowType: WaveformWindowType
        get() = WaveformWindowType.Full

    /**
     * Always visible, regardless of data.
     */
    override val isVisible: Boolean
        get() = true
    //endregion

    // region Scale
    /**
     * 获取缩放比例点。
     *
     * @return 返回当前的缩放点坐标。
     */
    fun getScale() = scalePoint

    /**
     * 计算绘制时的缩放比例，基于窗口尺寸和波形配置的屏幕尺寸。
     *
     * @return 计算后的缩放比例点 [PointF]。
     */
    private fun computeScale(): PointF {
        // Example: a 1000-pixel window over a config screen width of 500 gives x = 2.
        return PointF(
            windowSize3.width / dataProvider.waveformConfig.screenWidth,
            windowSize.height / dataProvider.waveformConfig.screenHeight
        )
    }

    /**
     * 处理手势动作，把对应方向的事件写入事件处理器。
     *
     * @param motionID 动作的标识符
     * @param direction 手势的方向
     */
    override fun dispatchGesture(
        motionID: Int,
        direction: GestureDirection
    ) {
        // The base class handles the gesture first. Horizontal then writes the cursor index and
        // vertical writes the phase scale index; other directions go only to the base class.
        super.dispatchGesture(motionID, direction)

        when (direction) {
            GestureDirection.Horizontal -> eventHandler.setCursorIndex(motionID)
            GestureDirection.Vertical -> eventHandler.setTorviTiaIndex(motionID)
            else -> {} // 其他方向不处理
        }
    }

    /**
     * 当窗口大小改变时，更新缩放比例。
     */
    override fun onSizeChanged() {
        scalePoint = computeScale()
    }
    //endregion
    override fun createWaveformData(): List<Pair<ChannelType, RenderElement>> {
        return dataProvider.enabledWaveforms
    }

    /**
     * 绘制波形的具体内容
     * @param canvas 画布对象
     */
    override fun drawContent(canvas: Canvas) {
        val scale = getScale()
        // Canvas operations apply to points in reverse order. Data is shifted by torviTiaValue,
        // scaled by cursorRatio about x = 500.5, flipped so positive y points up, and shifted by
        // halfWidth. It is then scaled to the window and moved 1 pixel right.
        canvas.save()
        canvas.translate(1f, 0f)
        canvas.scale(scale.x, scale.y) //窗口的缩放
        canvas.translate(0f, halfWidth)
        canvas.scale(1f, -1f)
        // 以 x = 500.5 为中心水平缩放
        canvas.scale(eventHandler.getCursorRatio(), 1f, 500.5f, 0f)
        canvas.translate(eventHandler.getTorviTiaValue(), 0f)

        // Holds the list's monitor for the whole pass. Writers must lock the same object so the
        // list does not change mid-iteration.
        synchronized(painter.graphElements) {
            for (pair in painter.graphElements) {
                val channelType = pair.first
                // Only CH1 to CH4 get their own scale and offset. Other channels draw with the
                // shared transform only.
                if (channelType == ChannelType.CH1 || channelType == ChannelType.CH2 ||
                    channelType == ChannelType.CH3 || channelType == ChannelType.CH4
                ) {

                    canvas.save()
                    val color = channelType
                    // channelScaleMap must contain each of CH1 to CH4; a missing entry throws
                    // NullPointerException.
                    val channelScale = eventHandler.getChannelScaleMap()[color]!!
                    canvas.scale(
                        1f,
                        channelScale.toFloat(),
                        500.5f,
                        eventHandler.getChannelScale(channelType).toFloat()
                    )
                    canvas.translate(0f, eventHandler.getChannelOffset(channelType).toFloat())

                }

                painter.renderer.draw(canvas, pair.second)

                if (channelType == ChannelType.CH1 || channelType == ChannelType.CH2 ||
                    channelType == ChannelType.CH3 || channelType == ChannelType.CH4
                ) {

                    canvas.translate(0f, -eventHandler.getChannelOffset(channelType).toFloat())
                    val color = channelType
                    val channelScale = eventHandler.getChannelScaleMap()[color]!!
                    canvas.scale(
                        1f, -channelScale.toFloat(),
                        500.5f,
                        eventHandler.getChannelScale(channelType).toFloat()
                    )
                    // Pops the per-channel save so the next channel starts from the shared
                    // transform.
                    canvas.restore()
                }

            }
        }
        canvas.restore()
    }
}
