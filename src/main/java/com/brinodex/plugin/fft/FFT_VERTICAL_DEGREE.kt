/*
 * Degree scale steps fall from 10000 to 1 in a 1-2-5 pattern, so the ordinals run in the opposite
 * direction to the dB steps.
 */
package com.brinodex.plugin.fft

enum class FFT_VERTICAL_DEGREE(val value: Double, val str: String) {
    D10000(10000.0, "10000°"),
    D5000(5000.0, "5000°"),
    D2000(2000.0, "2000°"),
    D1000(1000.0, "1000°"),
    D500(500.0, "500°"),
    D200(200.0, "200°"),
    D100(100.0, "100°"),
    D50(50.0, "50°"),
    D20(20.0, "20°"),
    D10(10.0, "10°"),
    D5(5.0, "5°"),
    D2(2.0, "2°"),
    D1(1.0, "1°"),
    ;
}
