/*
 * Configures a LayeredWindow whose primary layer, the fallback target for gestures, is Background.
 * It builds six layer types and reports Match measure mode, window type FWW and a default height
 * of 0. Every value comes from a getter with no backing field, so each is ready when the base
 * constructor reads it.
 */
package com.brinodex.vds.launch.waveformscope.window

import android.content.Context
import com.brinodex.vds.launch.waveformscope.LayerType
import com.brinodex.vds.launch.waveformscope.WindowMeasureMode
import com.brinodex.vds.launch.waveformscope.WindowType
import com.brinodex.vds.launch.waveformscope.datacenter.DataCenter

class FullWindowLayout(context: Context, dataAndEventCenter: DataCenter) :
    LayeredWindow(context, dataAndEventCenter) {
    override val primaryLayerType: LayerType
        get() = LayerType.Background

    override val layerTypes: List<LayerType>
        get() = listOf(
            LayerType.Background,
            LayerType.Waveform,
            LayerType.Cursor,
            LayerType.Widgets,
            LayerType.TorviTia,
            LayerType.BusData
        )

    override val measureMode: WindowMeasureMode
        get() = WindowMeasureMode.Match

    override val windowType: WindowType
        get() = WindowType.FWW

    override val defaultHeight: Int
        get() = 0
}
