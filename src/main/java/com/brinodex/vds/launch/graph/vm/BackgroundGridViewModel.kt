/*
 * Exposes the background grid style and intensity as data-binding observables and serves them
 * through BackgroundState by reading those observables on each access.
 */
package com.brinodex.vds.launch.graph.vm

import androidx.databinding.ObservableField
import androidx.databinding.ObservableInt

import com.brinodex.vds.launch.waveformscope.BackgroundGridStyle
import com.brinodex.vds.launch.waveformscope.datacenter.BackgroundState

class BackgroundGridViewModel : BackgroundState {
    /**
     * Starts empty, so gridStyle reports Full until a style is set.
     */
    val backgroundGridStyle: ObservableField<BackgroundGridStyle> = ObservableField()
    val gridIntensity: ObservableInt = ObservableInt(100)

    // Implement DataCenter interface properties
    override val gridStyle: BackgroundGridStyle
        get() = backgroundGridStyle.get() ?: BackgroundGridStyle.Full

    override val intensity: Int
        get() = gridIntensity.get()
}
