package com.brinodex.instr.scope

/**
 * What changed on the horizontal control, carried by an AcquisitionChangeEvent.
 */
enum class AcquisitionChangeType {
    All,
    Scale,
    Offset,
    ZoomScale,
    ZoomOffset,
    ScaleModeSwitch,
    DeepLen,
    SampleRate,
    Type,
    AverageTimes,
    State,
    Run,
    Stop,
    AdcBit,
    ForceTrig,
    Scan
}
