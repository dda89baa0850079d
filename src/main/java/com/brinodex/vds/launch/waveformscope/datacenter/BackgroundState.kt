/*
 * Exposes read access to the background intensity and grid style.
 */
package com.brinodex.vds.launch.waveformscope.datacenter

import com.brinodex.vds.launch.waveformscope.BackgroundGridStyle

interface BackgroundState {
    val intensity: Int
    val gridStyle: BackgroundGridStyle
}
