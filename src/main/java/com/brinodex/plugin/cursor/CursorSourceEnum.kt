/*
 * `flag` defaults to 0 and no constant overrides it, so every flag is 0.
 */
package com.brinodex.plugin.cursor

enum class CursorSourceEnum(val flag: Int = 0) {
    Select, CH1, CH2, CH3, CH4, Math, FFT
}
