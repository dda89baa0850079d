/*
 * Builds a TorviTiaLayer for every window, whatever its type, fed from the window's channel state,
 * event center and layer size.
 */
package com.brinodex.vds.launch.waveformscope.layer

import com.brinodex.vds.launch.waveformscope.window.LayeredWindow

class TorviTiaLayerFactory : LayerFactory {
    override fun createLayer(window: LayeredWindow): BaseLayer {
        return TorviTiaLayer(
            window.context,
            window.windowType,
            window.dataCenter.channel,
            window.eventCenter,
            window.layerSize
        )
    }
}
