/*
 * Lists three ADC resolutions, each paired with a display label such as 12bit.
 */
package com.brinodex.instr.scope

enum class ADCBit(val value: String) {
    b8("8bit"), b12("12bit"), b14("14bit")
}
