/*
 * Radian steps fall from 1000 to 0.01 in a 1-2-5 pattern. Below 1, an underscore in the name
 * stands for the decimal point, so `R0_05` holds 0.05 with the label "0.05RAD".
 */
package com.brinodex.plugin.fft

enum class FFT_VERTICAL_RADIAN(val value: Double, val str: String) {
    R1000(1000.0, "1000RAD"),
    R500(500.0, "500RAD"),
    R200(200.0, "200RAD"),
    R100(100.0, "100RAD"),
    R50(50.0, "50RAD"),
    R20(20.0, "20RAD"),
    R10(10.0, "10RAD"),
    R5(5.0, "5RAD"),
    R2(2.0, "2RAD"),
    R1(1.0, "1RAD"),
    R0_5(0.5, "0.5RAD"),
    R0_2(0.2, "0.2RAD"),
    R0_1(0.1, "0.1RAD"),
    R0_05(0.05, "0.05RAD"),
    R0_02(0.02, "0.02RAD"),
    R0_01(0.01, "0.01RAD"),
    ;
}
