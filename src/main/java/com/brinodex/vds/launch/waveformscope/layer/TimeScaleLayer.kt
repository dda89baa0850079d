/*
 * Draws a time-scale layer: a ScrollBarPainter bar underneath and, on top of it, the base class's
 * widget painter, fed by a WidgetDrawConfig. The config has three parts, each rebuilt only when
 * its matching DataType arrives; the whole config is then pushed to the painter again. The bar is
 * repositioned on horizontal changes and on size changes.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.content.Context
import android.graphics.Canvas
import app.ui.Size
import com.brinodex.util.NumberUtils
import com.brinodex.vds.launch.waveformscope.WindowType
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.datacenter.TriggerState
import com.brinodex.vds.launch.waveformscope.painter.ScrollBarPainter
import com.brinodex.vds.launch.waveformscope.painter.WidgetDrawChannelConfig
import com.brinodex.vds.launch.waveformscope.painter.TriggerWidgetConfig
import com.brinodex.vds.launch.waveformscope.painter.WidgetDrawConfig
import com.brinodex.vds.launch.waveformscope.painter.WidgetDrawTriggerConfig

/**
 * @des 时间刻度控件显示层
 */
class TimeScaleLayer(
    context: Context,
    dataProvider: TriggerState,
    eventHandler: ControlWriter,
    windowSize: Size,
    windowType: WindowType
) : WidgetBaseLayer(context, dataProvider, eventHandler, windowSize, windowType) {
    private val timeScalePainter = ScrollBarPainter(windowSize)

    /**
     * 构建通道控件配置。
     */
    private fun createChannelData(): List<WidgetDrawChannelConfig> {
        return ArrayList()
    }

    /**
     * 构建水平控件配置。
     */
    private fun buildHorizontalData(): TriggerWidgetConfig {
        val rawTimeStamp = dataProvider.triggerTimestamp
        // Saturates the raw timestamp into the Int range before conversion; for example,
        // 3_000_000_000 becomes Int.MAX_VALUE.
        val timeStamp = if (rawTimeStamp > Int.MAX_VALUE)
            Int.MAX_VALUE
        else if (rawTimeStamp < Int.MIN_VALUE)
            Int.MIN_VALUE
        else rawTimeStamp.toInt()
        val desiredX = offsetToPoint(timeStamp, 1)
        val drawX = NumberUtils.clampToOrderedRange(xRange, desiredX)
        // Records how drawX differs from desiredX: 0 when equal, -1 when desiredX is greater, +1
        // when it is smaller. For example, desired 120 with drawX 100 gives -1.
        val desiredRelative = when {
            desiredX == drawX -> 0
            desiredX > drawX -> -1
            else -> +1
        }
        return TriggerWidgetConfig(
            enabled = dataProvider.isTriggerEnabled,
            position = drawX,
            direction = desiredRelative
        )
    }

    /**
     * 构建触发控件配置。
     */
    private fun buildTriggerData(): WidgetDrawTriggerConfig {
        // The line point comes from triggerPosition and the mark point from triggerHysteresis;
        // both pass through clampToOrderedRange with yRange.
        val triggerValuePoint = NumberUtils.clampToOrderedRange(yRange, offsetToPoint(dataProvider.triggerPosition, 0, 1))
        val triggerHysteresisPoint = offsetToPoint(dataProvider.triggerHysteresis, 0, 1)
            .let { NumberUtils.clampToOrderedRange(yRange, it) }

        return WidgetDrawTriggerConfig(
            markEnable = dataProvider.isTriggerInverted,
            mode = dataProvider.triggerLevelMode,
            triggerSource = dataProvider.triggerSlope,
            markPoint = triggerHysteresisPoint,
            levelText = dataProvider.triggerLabel,
            triggerLineDisplay = dataProvider.isTriggerFilterOn,
            triggerLinePoint = triggerValuePoint
        )
    }


    /**
     * 根据触发位置与延迟更新时间刻度的起点和宽度。
     */
    private fun updateHorizontalLayout() {
        val cursorPosition = dataProvider.triggerPosition
        val triggerDelay = dataProvider.triggerDelay
        // The start offset is position plus half the delay, truncated. The end offset adds 0.5
        // before truncating and then subtracts the delay. For example, position 10 and delay 5
        // give 12.5, a start of 12 and an end of 13 - 5 = 8. minGap is the difference between the
        // two mapped points.
        val deltaVerticalScale = cursorPosition + triggerDelay / 2.0
        val startX = offsetToPoint(deltaVerticalScale.toInt(), 1)
        val endX = offsetToPoint((deltaVerticalScale + 0.5).toInt() - triggerDelay, 1)
        timeScalePainter.position = startX
        timeScalePainter.minGap = endX - startX
    }

    override fun draw(canvas: Canvas) {
        // The scroll bar is drawn first so the widgets from super.draw appear over it.
        timeScalePainter.draw(canvas)
        super.draw(canvas)
    }

    override fun onSizeChanged() {
        super.onSizeChanged()
        timeScalePainter.resize(windowSize)
        updateHorizontalLayout()
    }

    override fun createWidgetConfig(): WidgetDrawConfig {
        val channelConfigs = createChannelData()
        val triggerConfig = buildHorizontalData()
        val triggerDrawConfig = buildTriggerData()
        return WidgetDrawConfig(
            channelWidgets = channelConfigs,
            triggerWidgetConfig = triggerConfig,
            triggerDrawConfig = triggerDrawConfig
        )
    }

    override val dataTypes: List<DataType> = listOf(
        DataType.Channel, DataType.Horizontal, DataType.Trigger
    )

    /**
     * Unhandled types return early, so the painter is re-fed only after some part of widgetConfig
     * was rebuilt.
     */
    override fun onDataChanged(type: DataType) {
        when (type) {
            DataType.Channel -> {
                widgetConfig.channelWidgets = createChannelData()
            }

            DataType.Horizontal -> {
                updateHorizontalLayout()
                widgetConfig.triggerWidgetConfig = buildHorizontalData()
            }

            DataType.Trigger -> {
                widgetConfig.triggerDrawConfig = buildTriggerData()
            }

            else -> return
        }
        painter.setWidgetDrawConfig(widgetConfig)
    }

    /**
     * Placed after the property declarations so that timeScalePainter exists when
     * updateHorizontalLayout runs. The full config is built and pushed once before any data change
     * arrives.
     */
    init {
        widgetConfig = createWidgetConfig()
        painter.setWidgetDrawConfig(widgetConfig)
        updateHorizontalLayout()
    }
}
