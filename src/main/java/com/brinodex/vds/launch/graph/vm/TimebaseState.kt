/*
 * Holds timebase visibility, offset, delay, range and mode as observables; all start at zero
 * except visibility, which starts true.
 */
package com.brinodex.vds.launch.graph.vm

import androidx.databinding.ObservableBoolean
import androidx.databinding.ObservableInt
import androidx.databinding.ObservableLong

class TimebaseState {
    val timebaseVisible: ObservableBoolean = ObservableBoolean(true)
    val timebaseOffset: ObservableLong = ObservableLong(0L)
    val timebaseDelay: ObservableLong = ObservableLong(0L)
    val timebaseRange: ObservableLong = ObservableLong(0L)
    val timebaseMode: ObservableInt = ObservableInt(0)
}
