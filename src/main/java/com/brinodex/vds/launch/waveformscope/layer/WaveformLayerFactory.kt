/*
 * Picks the waveform layer for a window by its type: WaveformLayer, OverviewWaveformLayer or
 * ExtensionWaveformLayer. Each is given the waveform state, event center and layer size.
 */
package com.brinodex.vds.launch.waveformscope.layer

import com.brinodex.vds.launch.waveformscope.WindowType
import com.brinodex.vds.launch.waveformscope.window.LayeredWindow

class WaveformLayerFactory : LayerFactory {

    override fun createLayer(window: LayeredWindow): BaseLayer {
        // Used as a value without an else, this when must list every WindowType, so a new type
        // needs its own branch here.
        return when (window.windowType) {
            WindowType.FWW -> {
                WaveformLayer(
                    window.dataCenter.waveform,
                    window.eventCenter,
                    window.layerSize
                )
            }

            WindowType.OWW -> {
                OverviewWaveformLayer(
                    window.dataCenter.waveform,
                    window.eventCenter,
                    window.layerSize
                )
            }

            WindowType.NZW -> {
                ExtensionWaveformLayer(
                    window.dataCenter.waveform,
                    window.eventCenter,
                    window.layerSize
                )
            }
        }
    }
}
