/*
 * Concrete two-line layer whose visibility follows whether the channel is enabled. On a TorviTia
 * data change it refreshes, which maps the channel's probe and position values to local x
 * coordinates. Those points go to the gesture and, together with the channel flags, scale and
 * coupling, into the painter config.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.content.Context
import app.ui.Size
import com.brinodex.instr.InstrContextLog
import com.brinodex.vds.launch.waveformscope.WindowType
import com.brinodex.vds.launch.waveformscope.datacenter.ChannelState
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.gesture.TorviTiaPoints
import com.brinodex.vds.launch.waveformscope.painter.TorviTiaPainterConfig

/**
 * @des 相位刻度显示层
 */
class TorviTiaLayer(
    context: Context,
    windowType: WindowType,
    torviTiaDataProvider: ChannelState,
    eventTransferCenter: ControlWriter,
    windowSize: Size
) : BaseTorviTiaLayer(context, torviTiaDataProvider, eventTransferCenter, windowSize) {

    /**
     * Ratio of bounds size to window size; for example, a bounds width of 1000 in a 500-wide
     * window gives 2.0.
     */
    private fun getHorizontalScale(): Float {
        return getBounds().width() / windowSize.width.toFloat()
    }

    private fun getVerticalScale(): Float {
        return getBounds().height() / windowSize.height.toFloat()
    }

    /**
     * 坐标系的X到本地坐标
     */
    private fun toLocalX(x: Int): Int {
        val effectiveWidth = getBounds().width()
        val widthRatio = windowSize.width / effectiveWidth
        // Mirrors and rescales: local = (effectiveWidth / 2 - x) * windowWidth / effectiveWidth,
        // truncated. With a bounds width of 1000 and a window width of 500, x = 0 gives 250, x =
        // 500 gives 0 and x = -500 gives 500.
        return ((x.unaryMinus().plus(effectiveWidth / 2)).times(widthRatio)).toInt()
    }

    override fun onDataChanged(type: DataType) {
        if (type != DataType.TorviTia) return
        refresh()
    }

    override fun buildPainterData(): TorviTiaPainterConfig {
        val dataProvider = getDataProvider()
        val verticalScale = dataProvider.channelScale
        val channelCoupling = dataProvider.channelCoupling
        val distance1 = dataProvider.channelProbe
        val distance2 = dataProvider.channelPosition

        val firstLine = toLocalX(distance1)
        val secondLine = toLocalX(distance2)

        // The gesture receives the same points that are drawn, so drag targets line up with the
        // painted lines.
        getGesture().setLinePoints(
            TorviTiaPoints(
                firstLine,
                secondLine
            )
        )

        InstrContextLog.Trg.logd("firstLineLocal :$firstLine")
        return TorviTiaPainterConfig(
            dataProvider.isChannelEnabled,
            dataProvider.isChannelInverted,
            verticalScale,
            channelCoupling,
            firstLine,
            secondLine
        )
    }

    override fun hasData(): Boolean = getDataProvider().isChannelEnabled

    override fun updateGestureSize() {
        getGesture().setScale(getVerticalScale(), getHorizontalScale())
    }

    /**
     * visible starts false, so this first refresh sets visibility and builds the config when the
     * channel is already enabled.
     */
    init {
        refresh()
    }

}
