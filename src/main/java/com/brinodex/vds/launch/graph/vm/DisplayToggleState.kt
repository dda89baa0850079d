/*
 * Groups grid, label and flag-level display settings as observables, starting off with level 0.
 */
package com.brinodex.vds.launch.graph.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt

class DisplayToggleState {
    val gridEnabled: ObservableBoolean =
        ObservableBoolean(false)
    val labelEnabled: ObservableBoolean =
        ObservableBoolean(false)
    val flagLevel: ObservableInt = ObservableInt(0)
}
