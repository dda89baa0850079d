/*
 * Lists the three gesture directions, with None meaning no direction.
 */
package com.brinodex.vds.launch.waveformscope

enum class GestureDirection {
    None,
    Vertical,
    Horizontal
}
