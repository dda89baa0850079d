/*
 * Lists three window measure modes, kept in this ordinal order.
 */
package com.brinodex.vds.launch.waveformscope

enum class WindowMeasureMode {
    Fixed,
    Match,
    Weight
}
