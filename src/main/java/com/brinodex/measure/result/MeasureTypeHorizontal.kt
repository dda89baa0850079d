/*
 * Horizontal measurement kinds, each paired with a short key string, and enumName returns the
 * constant's declared Kotlin name rather than the key.
 */
package com.brinodex.measure.result

enum class MeasureTypeHorizontal(val key: String) : MeasureType {
    CycleRms("CYCRms"),
    CycleMean("CYCMean"),
    RiseTime("RTime"),
    FallTime("FTime"),
    Frequency("FREQuency"),
    Period("PERiod"),
    WidthNegative("NWIDth"),
    WidthPositive("PWIDth"),
    DutyCycleNegative("NDUTy"),
    DutyCyclePositive("PDUTy"),
    ScreenPDuty("SCDUty"),
    BurstWidth("BurstW");

    override val enumName: String get() = name

}
