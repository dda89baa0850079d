/*
 * Lists the four gesture stages; None is declared last, after Up.
 */
package com.brinodex.vds.launch.waveformscope

enum class GestureStage {
    Down,
    Moving,
    Up,
    None
}
