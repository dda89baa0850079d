/*
 * Gives each layer a draw number and a touch number; every constant here leaves both equal.
 */
package com.brinodex.vds.launch.waveformscope

enum class LayerType(val drawSerialNum: Int, val touchSerialNum: Int = drawSerialNum) {
    Background(0),
    Waveform(2),
    Cursor(4),

    Widgets(5),
    Empty(99),
    TorviTia(12),
    /**
     * Shares number 2 with Waveform.
     */
    BusData(2)
}
