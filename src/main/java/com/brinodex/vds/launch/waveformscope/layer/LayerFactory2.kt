/*
 * Maps each LayerType to a new factory for that kind of layer, and Empty yields null, so callers
 * must handle a missing factory. The when has no else, so every LayerType needs its own branch.
 */
package com.brinodex.vds.launch.waveformscope.layer

import com.brinodex.vds.launch.waveformscope.LayerType

class LayerFactory2 {
    companion object {
        fun createLayer(type: LayerType): LayerFactory? {
            return when (type) {
                LayerType.Background -> BackgroundLayerFactory()
                LayerType.Waveform -> WaveformLayerFactory()
                LayerType.Cursor -> CursorLayerFactory()
                LayerType.TorviTia -> TorviTiaLayerFactory()
                LayerType.Widgets -> ScaleLayerFactory()
                LayerType.BusData -> BusDataLayerFactory()
                LayerType.Empty -> null
            }
        }
    }
}
