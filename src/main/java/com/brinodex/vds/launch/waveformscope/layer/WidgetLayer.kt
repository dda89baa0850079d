/*
 * Builds the trigger widget overlay from TriggerState: one marker per trigger channel, a
 * horizontal holdoff marker, and trigger markers, each converted to a pixel position and passed
 * through clampToOrderedRange. The three parts are rebuilt separately in onDataChanged when their
 * DataType changes, and the updated config is handed back to the painter. Building the channel
 * part also replaces the gesture's markers, which list only active trigger channels.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.content.Context
import app.ui.Size
import com.brinodex.base.ChannelType
import com.brinodex.util.NumberUtils
import com.brinodex.vds.launch.waveformscope.WindowType
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.datacenter.TriggerState
import com.brinodex.vds.launch.waveformscope.painter.WidgetDrawChannelConfig
import com.brinodex.vds.launch.waveformscope.painter.TriggerWidgetConfig
import com.brinodex.vds.launch.waveformscope.painter.WidgetDrawConfig
import com.brinodex.vds.launch.waveformscope.painter.WidgetDrawTriggerConfig

class WidgetLayer(
    context: Context,
    dataProvider: TriggerState,
    eventHandler: ControlWriter,
    windowSize: Size, windowType: WindowType
) :
    WidgetBaseLayer(context, dataProvider, eventHandler, windowSize, windowType) {

    /**
     * Assigns the lateinit widgetConfig at construction, so it is set before any size change
     * rebuilds it.
     */
    init {
        widgetConfig = createWidgetConfig()
        painter.setWidgetDrawConfig(widgetConfig)
    }

    override fun createWidgetConfig(): WidgetDrawConfig {
        val left = createChannelPainters()
        val middle = createHorizontalPainter()
        val right = createTriggerPainter()
        return WidgetDrawConfig(left, middle, right)
    }

    /**
     * The last field records how the clamped value relates to pos: 0 when unchanged, −1 when pos
     * is larger and 1 when it is smaller.
     */
    private fun createChannelPainters(): List<WidgetDrawChannelConfig> {
        val channelConfigs = mutableListOf<WidgetDrawChannelConfig>()
        val markers = mutableListOf<Pair<ChannelType, Int>>()
        for (ch in dataProvider.triggerChannels) {
            val pos = offsetToPoint(dataProvider.getTriggerLevel(ch), 0)
            val range = yRange
            val finalOffset = NumberUtils.clampToOrderedRange(range, pos)
            val isTriggerChannelActive = dataProvider.isTriggerChannelActive(ch)
            channelConfigs += WidgetDrawChannelConfig(
                ch,
                isTriggerChannelActive,
                dataProvider.isTriggerOnChannel(ch),
                finalOffset,
                if (pos == finalOffset) 0 else if (pos > finalOffset) -1 else 1
            )
            // Only active channels become gesture markers, so this list can be shorter than
            // channelConfigs.
            if (isTriggerChannelActive) {
                markers += ch to finalOffset
            }
        }
        gesture.setMarkers(markers)
        return channelConfigs
    }

    /**
     * Both offsets use bias 1, which moves each one unit up. With 2 pixels per unit, the row is 2
     * pixels higher than without bias.
     */
    private fun createTriggerPainter(): WidgetDrawTriggerConfig {
        val labelOffset =
            NumberUtils.clampToOrderedRange(
                yRange,
                offsetToPoint(dataProvider.triggerPosition, 0, 1)
            )
        val triggerOffset = NumberUtils.clampToOrderedRange(
            yRange,
            offsetToPoint(dataProvider.triggerHysteresis, 0, 1)
        )
        return WidgetDrawTriggerConfig(
            dataProvider.isTriggerInverted,
            dataProvider.triggerLevelMode,
            dataProvider.triggerSlope,
            triggerOffset,
            dataProvider.triggerLabel,
            dataProvider.isTriggerFilterOn,
            labelOffset
        )
    }

    private fun createHorizontalPainter(): TriggerWidgetConfig {
        val triggerOffset = dataProvider.triggerHoldoff
        // Holdoff is saturated to the Int range before conversion, so 5,000,000,000 becomes
        // Int.MAX_VALUE instead of wrapping.
        val d = if (triggerOffset > Int.MAX_VALUE.toLong()) {
            Int.MAX_VALUE
        } else if (triggerOffset < Int.MIN_VALUE) {
            Int.MIN_VALUE
        } else {
            triggerOffset.toInt()
        }
        // Type 1 selects the horizontal mapping centred on the window width.
        val pos = offsetToPoint(d, 1)
        val labelOffset = NumberUtils.clampToOrderedRange(xRange, pos)
        return TriggerWidgetConfig(
            dataProvider.isTriggerEnabled,
            labelOffset,
            if (pos == labelOffset) 0 else if (pos > labelOffset) -1 else 1
        )
    }

    /**
     * Each branch replaces only its own part of the shared config; any other data type returns
     * false and leaves the painter untouched.
     */
    override fun onDataChanged(type: DataType) {
        val repaint = when (type) {
            DataType.Channel -> {
                widgetConfig.channelWidgets = createChannelPainters(); true
            }
            DataType.Horizontal -> {
                widgetConfig.triggerWidgetConfig = createHorizontalPainter(); true
            }
            DataType.Trigger -> {
                widgetConfig.triggerDrawConfig = createTriggerPainter(); true
            }
            else -> false
        }
        if (repaint) {
            painter.setWidgetDrawConfig(widgetConfig)
        }
    }

    /**
     * These are the same three kinds of data that onDataChanged rebuilds.
     */
    override val dataTypes: List<DataType>
        get() = listOf(DataType.Channel, DataType.Horizontal, DataType.Trigger)

}
