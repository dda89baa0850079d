/*
 * Configures a LayeredWindow with the same six layer types as FullWindowLayout, but with Waveform
 * as the primary fallback layer for gestures. It reports Weight measure mode, window type NZW and
 * a default height of 557. Each value is a field-free getter, so it is ready during base
 * construction.
 */
package com.brinodex.vds.launch.waveformscope.window

import android.content.Context
import com.brinodex.vds.launch.waveformscope.LayerType
import com.brinodex.vds.launch.waveformscope.WindowMeasureMode
import com.brinodex.vds.launch.waveformscope.WindowType
import com.brinodex.vds.launch.waveformscope.datacenter.DataCenter

class WeightedWaveformWindow(context: Context, dataAndEventCenter: DataCenter) :
    LayeredWindow(context, dataAndEventCenter) {
    override val primaryLayerType: LayerType
        get() = LayerType.Waveform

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
        get() = WindowMeasureMode.Weight

    override val windowType: WindowType
        get() = WindowType.NZW

    override val defaultHeight: Int
        get() = 557
}
