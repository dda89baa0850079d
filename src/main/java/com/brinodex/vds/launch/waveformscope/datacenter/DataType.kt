/*
 * Names the twelve change kinds that are passed to a DataCenter listener.
 */
package com.brinodex.vds.launch.waveformscope.datacenter

enum class DataType {
    Channel,
    Horizontal,
    Trigger,
    Waveform,
    Cursor,
    TorviTia,
    Math,
    MathOffset,
    MathShow,
    FFT,
    Background,
    BusData
}
