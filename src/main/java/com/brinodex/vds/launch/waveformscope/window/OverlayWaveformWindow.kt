/*
 * Configures a LayeredWindow with Background, Waveform and Widgets layers, using Waveform as the
 * primary layer that receives gestures no other layer accepts. It reports Weight measure mode,
 * window type OWW and a default height of 210. It overrides layerSize but returns the same bounds
 * size as the base class.
 */
package com.brinodex.vds.launch.waveformscope.window

import android.content.Context
import app.ui.Size
import com.brinodex.vds.launch.waveformscope.LayerType
import com.brinodex.vds.launch.waveformscope.WindowMeasureMode
import com.brinodex.vds.launch.waveformscope.WindowType
import com.brinodex.vds.launch.waveformscope.datacenter.DataCenter

class OverlayWaveformWindow(context: Context, dataAndEventCenter: DataCenter) :
    LayeredWindow(context, dataAndEventCenter) {
    override val primaryLayerType: LayerType
        get() = LayerType.Waveform

    override val layerTypes: List<LayerType>
        get() = listOf(
            LayerType.Background,
            LayerType.Waveform,
            LayerType.Widgets
        )

    override val measureMode: WindowMeasureMode
        get() = WindowMeasureMode.Weight

    override val windowType: WindowType
        get() = WindowType.OWW

    /**
     * The bounds width and height, unchanged, so setting bounds resizes every layer to the full
     * window.
     */
    override val layerSize: Size
        get() = Size(bounds.width(), bounds.height())

    override val defaultHeight: Int
        get() = 210
}
