package com.brinodex.waveformbase

/**
 * The window a waveform is drawn in: the full screen, the zoomed part or the overview strip.
 */
enum class WaveformWindowType {
    Full,
    Extension,
    Overview
}
