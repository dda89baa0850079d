/*
 * Three event kinds, with ordinals following the declared order `SWITCH`, `PEAK`, `CHANNELCLOSED`.
 */
package com.brinodex.plugin.fft

enum class FFTSwitchEventType {
    SWITCH, PEAK, CHANNELCLOSED
}
