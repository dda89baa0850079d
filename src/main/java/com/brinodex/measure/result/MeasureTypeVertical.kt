/*
 * Vertical measurement kinds, each with a short key string, accepted by verticalSetter, and
 * enumName returns the declared name rather than the key.
 */
package com.brinodex.measure.result

enum class MeasureTypeVertical(val key: String) : MeasureType {
    VoltageMaximum("MAX"),
    VoltageMinimum("MIN"),
    VoltageAverage("AVERage"),
    VoltageRms("Rms"),
    StandardDeviation("StdDev"),
    VoltagePeakToPeak("PKPK"),
    VoltageHigh("VTOP"),
    VoltageLow("VBASe"),
    Amplitude("VAMP"),
    Overshoot("OVERShoot"),
    Preshoot("PREShoot");

    override val enumName: String get() = name

}
