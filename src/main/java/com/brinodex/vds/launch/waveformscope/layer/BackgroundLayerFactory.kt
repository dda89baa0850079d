/*
 * Builds a BackgroundLayer from the window's context, window type, background state and layer
 * size.
 */
package com.brinodex.vds.launch.waveformscope.layer

import com.brinodex.vds.launch.waveformscope.window.LayeredWindow

class BackgroundLayerFactory : LayerFactory {
    override fun createLayer(window: LayeredWindow): BaseLayer =
            BackgroundLayer(
                    window.context,
                    window.windowType,
                    window.dataCenter.background,
                    window.layerSize
            )
}
