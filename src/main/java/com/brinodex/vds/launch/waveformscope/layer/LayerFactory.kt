/*
 * Creates one BaseLayer for a given LayeredWindow from that window's state.
 */
package com.brinodex.vds.launch.waveformscope.layer

import com.brinodex.vds.launch.waveformscope.window.LayeredWindow

interface LayerFactory {
    fun createLayer(window: LayeredWindow): BaseLayer
}
