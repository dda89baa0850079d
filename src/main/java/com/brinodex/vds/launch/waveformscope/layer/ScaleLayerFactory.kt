/*
 * Chooses the widget layer for a window by its type, building ScopeInfoLayer, TimeScaleLayer or
 * WidgetLayer from the window's context, trigger state, event center, layer size and window type.
 */
package com.brinodex.vds.launch.waveformscope.layer

import com.brinodex.vds.launch.waveformscope.WindowType
import com.brinodex.vds.launch.waveformscope.window.LayeredWindow

class ScaleLayerFactory : LayerFactory {
    override fun createLayer(window: LayeredWindow): BaseLayer {
        // This when is used as a value without an else, so it must cover every WindowType; adding
        // a type requires a branch here.
        return when (window.windowType) {
            WindowType.FWW -> ScopeInfoLayer(
                window.context,
                window.dataCenter.trigger,
                window.eventCenter,
                window.layerSize, window.windowType
            )

            WindowType.OWW -> TimeScaleLayer(
                window.context,
                window.dataCenter.trigger,
                window.eventCenter,
                window.layerSize, window.windowType
            )

            WindowType.NZW -> WidgetLayer(
                window.context,
                window.dataCenter.trigger,
                window.eventCenter,
                window.layerSize, window.windowType
            )
        }
    }
}
