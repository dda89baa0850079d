/*
 * Builds the trigger widget drawing config from TriggerState and keeps it in widgetConfig, which
 * the painter draws. The constructor fills all four parts. After that, each handled data change
 * rebuilds only its own part and hands the whole config to the painter again. Raw trigger values
 * become screen points through offsetToPoint and are mostly clamped to yRange or xRange, with a
 * flag telling which end a clamped value hit. Building the channel part also replaces the gesture
 * markers for highlighted channels.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.content.Context
import app.ui.Size
import com.brinodex.base.ChannelType
import com.brinodex.plugin.MathLog
import com.brinodex.util.NumberUtils
import com.brinodex.vds.launch.waveformscope.WindowType
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.datacenter.TriggerState
import com.brinodex.vds.launch.waveformscope.painter.WidgetDrawChannelConfig
import com.brinodex.vds.launch.waveformscope.painter.WidgetDrawMathConfig
import com.brinodex.vds.launch.waveformscope.painter.TriggerWidgetConfig
import com.brinodex.vds.launch.waveformscope.painter.WidgetDrawConfig
import com.brinodex.vds.launch.waveformscope.painter.WidgetDrawTriggerConfig

/**
 * 示波器信息层类，继承自WidgetBaseLayer，负责处理与示波器信息显示相关的逻辑。
 *
 * @param context 应用的上下文对象。
 * @param dataProvider 触发状态数据提供者，提供触发相关的状态信息。
 * @param eventHandler 事件处理器，用于处理与示波器相关的事件。
 * @param windowSize 窗口大小，表示示波器信息层的显示大小。
 * @param windowType 窗口类型。
 */
class ScopeInfoLayer(
    context: Context,
    dataProvider: TriggerState,
    eventHandler: ControlWriter,
    windowSize: Size,
    windowType: WindowType
) : WidgetBaseLayer(context, dataProvider, eventHandler, windowSize, windowType) {

    /**
     * Runs after the base constructor; building the config here also sets the gesture markers
     * through the channel step.
     */
    init {
        // 初始化并创建小部件配置
        widgetConfig = createWidgetConfig()
        painter.setWidgetDrawConfig(widgetConfig)
    }

    //region BaseLayer

    /**
     * 获取关联的数据类型列表。
     *
     * 该属性指定了哪些数据类型在更新时会触发图层的刷新。
     *
     * @return 包含所有相关数据类型的列表。
     */
    override val dataTypes: List<DataType>
        get() = listOf(
            DataType.Channel,
            DataType.Horizontal,
            DataType.Trigger,
            DataType.Math,
            DataType.MathOffset,
            DataType.MathShow,
        )

    /**
     * 根据数据类型更新图层状态。
     *
     * 当[dataTypes]中的数据发生变化时，会调用此方法更新对应的小部件配置，并将配置交给绘图器。
     *
     * @param type 发生变化的数据类型。
     */
    override fun onDataChanged(type: DataType) {
        // Types without a branch, including Math, return before the painter call, so the painter
        // only receives a config after one of its parts has been rebuilt.
        when (type) {
            DataType.Channel -> widgetConfig.channelWidgets = createChannelPainters()
            DataType.Horizontal -> widgetConfig.triggerWidgetConfig = createHorizontalPainter()
            DataType.Trigger -> widgetConfig.triggerDrawConfig = createTriggerPainter()
            DataType.MathOffset, DataType.MathShow -> {
                MathLog.Offset.logd("widget: $type")
                widgetConfig.math = createMathOffsetPainter()
            }

            else -> return

        }
        painter.setWidgetDrawConfig(widgetConfig)
    }

    /**
     * Runs the four builders in the argument order of WidgetDrawConfig: channels, horizontal,
     * trigger, math.
     */
    override fun createWidgetConfig(): WidgetDrawConfig {
        val channels = createChannelPainters()
        val horizontal = createHorizontalPainter()
        val trigger = createTriggerPainter()
        val mathOffset = createMathOffsetPainter()
        return WidgetDrawConfig(channels, horizontal, trigger, mathOffset)
    }


    /**
     * 创建运算偏移绘制配置的方法。
     *
     * 当触发器被激发时，计算触发边沿计数的偏移位置，并返回相应的配置；
     * 否则返回一个默认的配置对象。
     *
     * @return WidgetDrawMathConfig 对象，包含运算偏移绘制的状态及位置信息。
     */
    private fun createMathOffsetPainter(): WidgetDrawMathConfig {
        // When the trigger is not armed the math part falls back to the no-argument
        // WidgetDrawMathConfig; when armed, the point is passed on as offsetToPoint returns it,
        // without a range clamp.
        return if (dataProvider.isTriggerArmed) {
            val edgeCount = dataProvider.triggerEdgeCount
            val point =
                offsetToPoint(edgeCount, 0, 1)
            MathLog.Offset.logd("$edgeCount $point $point")
            WidgetDrawMathConfig(true, point)
        } else WidgetDrawMathConfig()
    }

    /**
     * 创建触发点绘制配置的方法。
     *
     * 该方法根据当前触发器的状态，生成适当的触发点绘制配置。
     * 它考虑触发器的反转状态、触发级别模式、触发边沿、滞后等信息，
     * 并将其转换为可视化的配置对象。
     *
     * @return WidgetDrawTriggerConfig 对象，包含了触发点的所有必要绘制信息。
     */
    private fun createTriggerPainter(): WidgetDrawTriggerConfig {
        val state = dataProvider
        // Level and hysteresis go through the same offsetToPoint call and are both clamped to
        // yRange, but unlike the channel levels they carry no border flag.
        val value = NumberUtils.clampToOrderedRange(
            yRange,
            offsetToPoint(state.triggerPosition, 0, 1)
        )
        val triggerHysteresis =
            NumberUtils.clampToOrderedRange(yRange, offsetToPoint(state.triggerHysteresis, 0, 1))
        return WidgetDrawTriggerConfig(
            state.isTriggerInverted,
            state.triggerLevelMode,
            state.triggerSlope,
            triggerHysteresis,
            state.triggerLabel,
            state.isTriggerFilterOn,
            value
        )
    }

    /**
     * 创建通道绘制配置的方法。
     *
     * 该方法会遍历所有通道，计算每个通道的位置，并将结果存储在
     * 一个列表中。同时，还会更新手势的标记信息。
     *
     * @return List<WidgetDrawChannelConfig> 包含所有通道绘制配置的列表。
     */
    private fun createChannelPainters(): List<WidgetDrawChannelConfig> {
        val result = ArrayList<WidgetDrawChannelConfig>()
        val pointList: MutableList<Pair<ChannelType, Int>> = ArrayList()
        val channels =
            ArrayList<ChannelType>()
        channels.clear()
        // Copies the trigger channels into a fresh list before iterating; with no channels the
        // result is empty and the gesture handler gets an empty marker list.
        channels.addAll(dataProvider.triggerChannels)
        for (bona in channels) {
            val value = offsetToPoint(dataProvider.getTriggerLevel(bona), 0)
            val newValue = NumberUtils.clampToOrderedRange(yRange, value)
            val isHighlighted = dataProvider.isTriggerChannelActive(bona)

            // Border flag: 0 when clamping left the value unchanged, -1 when it was pulled down to
            // the upper end, 1 when pulled up to the lower end; for a range of 0 to 480, 520
            // becomes 480 with -1 and -20 becomes 0 with 1.
            val howAtBorder = if (value == newValue) {
                0 //在范围内
            } else if (value > newValue) {
                -1
            } else {
                1
            }

            val channelWidgetData = WidgetDrawChannelConfig(
                bona,
                isHighlighted,
                dataProvider.isTriggerOnChannel(bona),
                newValue,
                howAtBorder
            )
            result.add(channelWidgetData)
            // Only highlighted channels become markers, each at its clamped position, and the
            // complete list is passed again on every rebuild.
            if (isHighlighted) {
                pointList.add(Pair(bona, newValue))
            }
        }
        gesture.setMarkers(pointList)
        return result
    }

    /**
     * 创建水平绘制配置的方法。
     *
     * 该方法根据当前的水平状态，生成适当的水平绘制配置。
     * 它会计算水平的触发时间，并将其转换为对应的点，
     * 再根据边界的限制确定其绘制的方向信息。
     *
     * @return TriggerWidgetConfig 对象，包含水平绘制的所有必要信息。
     */
    private fun createHorizontalPainter(): TriggerWidgetConfig {
        val state = dataProvider
        val triggerTimestamp = state.triggerTimestamp
        // The Long timestamp is limited to the Int range before toInt, so 3000000000 becomes
        // 2147483647 instead of wrapping to a negative number.
        val bona = triggerTimestamp
            .coerceIn(Int.MIN_VALUE.toLong(), Int.MAX_VALUE.toLong())
            .toInt()
        // Mapped on the x axis and clamped to xRange, with the same 0, -1, 1 border flag as the
        // channel levels.
        val value = offsetToPoint(bona, 1)
        val newValue = NumberUtils.clampToOrderedRange(xRange, value)

        val howAtBorder = if (value == newValue) {
            0 //在范围内
        } else if (value > newValue) {
            -1
        } else {
            1
        }
        return TriggerWidgetConfig(state.isTriggerEnabled, newValue, howAtBorder)
    }

    //endregion
}
