/*
 * Lists the four background grid styles a BackgroundState can report.
 */
package com.brinodex.vds.launch.waveformscope

enum class BackgroundGridStyle {
    Full,
    Grid,
    Reticle,
    Frame
}
