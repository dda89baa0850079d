/*
 * Acquisition modes, each carrying a short description; the constructor default is empty, but
 * every entry supplies its own.
 */
package com.brinodex.instr.scope

enum class AcquisitionType(val description: String = "") {
    Normal("SAMPle"),
    PeakDetect("PEAK"),
    Average("AVERage");
}
