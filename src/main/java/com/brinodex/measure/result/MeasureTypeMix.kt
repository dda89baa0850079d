/*
 * Mixed measurement kinds with short key strings, and enumName returns the declared constant name
 * rather than the key.
 */
package com.brinodex.measure.result

enum class MeasureTypeMix(val key: String) : MeasureType {
    WidthPositiveNumber("PWNum"),
    WidthNegativeNumber("NWNum"),
    RisesNumber("RTMNum"),
    FallsNumber("FTMNum"),
    Area("AREA"),
    CycleArea("CYCArea");

    override val enumName: String get() = name


}
