/*
 * Vertical voltage scales in ascending 1-2-5 steps, from 100 uV up to 20 V.
 */
package com.brinodex.instr.scope

enum class VoltScale {

    V100uV,
    V200uV,
    V500uV,
    V1mV,
    V2mV,
    V5mV,
    V10mV,
    V20mV,
    V50mV,
    V100mV,
    V200mV,
    V500mV,

    V1V,
    V2V,
    V5V,

    V10V,
    V20V,
}
