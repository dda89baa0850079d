/*
 * Shows the bus data layer and places the first and second bus within a vertical band.
 * createPainter clamps the BusState values into that band in scaled coordinates and passes them to
 * the painter config. It also divides them back into window coordinates for the gesture detector's
 * DecodePoints. The scales come from the ratio of bounds to window size, and onRefresh pushes them
 * to the detector.
 */
package com.brinodex.vds.launch.waveformscope.layer

import android.content.Context
import app.ui.Size
import com.brinodex.vds.launch.R
import com.brinodex.util.NumberUtils
import com.brinodex.vds.launch.waveformscope.datacenter.BusState
import com.brinodex.vds.launch.waveformscope.datacenter.ControlWriter
import com.brinodex.vds.launch.waveformscope.datacenter.DataType
import com.brinodex.vds.launch.waveformscope.gesture.DecodePoints
import com.brinodex.vds.launch.waveformscope.painter.bus.BusDataPainterConfig

class BusLayer(
        private val context: Context,
        busDataProvider: BusState, eventTransferCenter: ControlWriter,
        windowSize: Size)
    : BusDataLayer(context, busDataProvider, eventTransferCenter, windowSize) {

    /**
     * Both scales map window coordinates into bounds coordinates, and windowSize2 applies them to
     * the window size.
     */
    private fun getYScale(): Float = (bounds.height() / window.height).toFloat()
    private fun getXScale(): Float = (bounds.width() / window.width).toFloat()
    private val window get() = windowSize
    override val windowSize2: Size get() {
        return Size((window.width * getXScale()).toInt(),
                (window.height * getYScale()).toInt())
    }

    override fun shouldBeVisible(): Boolean {
        return (dataProvider.isBusEnabled || dataProvider.isBusShown)
    }

    /**
     * The band starts at the y50 dimension times yScale and stops, exclusively, y15 above the
     * scaled height: with yScale 2, height 400 and dimensions of 50 and 15 it is 100 until 785.
     */
    private fun getBusRange(): IntRange {
        val yScale = getYScale()
        val top = context.resources.getDimension(R.dimen.y50)
        val top1 = (window.height * getYScale())
        val bottom = context.resources.getDimension(R.dimen.y15)
        return (top * yScale).toInt() until (top1 - bottom).toInt()
    }

    override fun onDataChanged(dataType: DataType) {
        if (dataType != DataType.BusData) return
        updateVisibility()
    }

    /**
     * Sets visibility from the state at construction; afterwards only BusData changes recompute
     * it.
     */
    init {
        updateVisibility()
    }

    override fun createPainter(): BusDataPainterConfig {
        val data = dataProvider

        val yScale = getYScale()
        val busPosition =
                NumberUtils.clampToOrderedRange(getBusRange(), data.busOffset).toInt()
        val busOffset = NumberUtils.clampToOrderedRange(getBusRange(), data.busPosition).toInt()
        // Converts back to window coordinates so the detector compares against raw touches: 300 at
        // yScale 2 gives 150.
        val winPos = (busPosition / yScale).toInt()
        val winOffset = (busOffset / yScale).toInt()
        gestureDetector.setDecodePoints(DecodePoints(winPos, winOffset))

        return BusDataPainterConfig(
                data.isBusEnabled,
                busPosition,
                data.secondBusSource,
                data.secondBusType,
                data.isBusShown,
                busOffset,
                data.firstBusSource,
                data.firstBusType)
    }

    override fun onRefresh() {
        gestureDetector.setScale(getYScale(),getXScale())
    }
}
