/*
 * Which kind of waveform an update concerns: channel, math, FFT or XY.
 */
package com.brinodex.cursor

/**
 * 通道波形更新类型
 */
enum class CursorWaveformUpdateType {
    Channel,
    Math,
    FFT,
    XY
}
